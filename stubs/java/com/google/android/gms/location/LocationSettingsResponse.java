// Stand-in for com.google.android.gms.location.LocationSettingsResponse: play-services-location works
// through the Google Play services app, which does not exist here. The settings check's answer.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
