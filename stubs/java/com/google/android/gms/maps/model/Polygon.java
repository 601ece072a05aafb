// Stand-in for com.google.android.gms.maps.model.Polygon: play-services-maps 16 is not served and 17
// is AndroidX based. A polygon the stand-in GoogleMap holds: a copy of its options when it was added.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    /** Made by the stand-in GoogleMap.addPolygon. */
    public Polygon(PolygonOptions options) {
        this.points = new ArrayList<>(options.points);
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
    }

    @Override
    public String toString() {
        return "Polygon{" + points.size() + " points, stroke=" + Integer.toHexString(strokeColor)
                + "/" + strokeWidth + ", fill=" + Integer.toHexString(fillColor) + "}";
    }
}
