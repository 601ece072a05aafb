// Stand-in for com.google.android.gms.location.ActivityRecognition: activity recognition is done by
// the Google Play services app, which does not exist here.
package com.google.android.gms.location;

import android.content.Context;

public class ActivityRecognition {

    private ActivityRecognition() {
    }

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient(context);
    }
}
