// Stand-in for com.google.android.gms.location.LocationCallback: play-services-location works through
// the Google Play services app, which does not exist here.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
