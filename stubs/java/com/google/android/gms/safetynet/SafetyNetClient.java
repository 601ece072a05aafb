// Stand-in for com.google.android.gms.safetynet.SafetyNetClient: play-services-safetynet 16 is not
// served and reCAPTCHA needs the Google Play services app. verifyWithRecaptcha hands back a token made
// locally, "stub-recaptcha-" + a random UUID (a new one per call; the stand-in server accepts tokens of
// that form). It fails, as the real one does, when no site key is given.
package com.google.android.gms.safetynet;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class SafetyNetClient {

    private final Activity activity;

    SafetyNetClient(Activity activity) {
        this.activity = activity;
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        if (siteKey == null || siteKey.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "reCAPTCHA site key missing")));
        }
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse("stub-recaptcha-" + UUID.randomUUID()));
    }
}
