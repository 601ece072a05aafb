// Stand-in for com.google.android.gms.maps.model.Polyline: play-services-maps 16 is not served and 17
// is AndroidX based. A line the stand-in GoogleMap holds: a copy of its options when it was added.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** Made by the stand-in GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
    }

    @Override
    public String toString() {
        return "Polyline{" + points + ", color=" + Integer.toHexString(color) + ", width=" + width + "}";
    }
}
