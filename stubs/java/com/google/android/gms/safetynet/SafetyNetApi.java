// Stand-in for com.google.android.gms.safetynet.SafetyNetApi: play-services-safetynet 16 is not served
// and reCAPTCHA needs the Google Play services app. Only the reCAPTCHA answer type.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    class RecaptchaTokenResponse {

        private final String tokenResult;

        RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        public String getTokenResult() {
            return tokenResult;
        }
    }
}
