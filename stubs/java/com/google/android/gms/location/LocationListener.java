// Stand-in for com.google.android.gms.location.LocationListener: play-services-location works through
// the Google Play services app, which does not exist here.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
