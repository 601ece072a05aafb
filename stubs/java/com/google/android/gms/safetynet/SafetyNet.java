// Stand-in for com.google.android.gms.safetynet.SafetyNet: play-services-safetynet 16 is not served
// (17 is AndroidX based) and reCAPTCHA is answered through the Google Play services app, which does
// not exist here.
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient(activity);
    }
}
