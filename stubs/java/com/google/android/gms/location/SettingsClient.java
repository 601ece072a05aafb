// Stand-in for com.google.android.gms.location.SettingsClient: the real check asks the Google Play
// services app, which does not exist here. The device's (set) location is always available, so the
// check succeeds.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest locationSettingsRequest) {
        if (locationSettingsRequest == null) {
            throw new NullPointerException("locationSettingsRequest must not be null");
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
