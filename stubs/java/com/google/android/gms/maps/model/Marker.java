// Stand-in for com.google.android.gms.maps.model.Marker: play-services-maps 16 is not served and 17 is
// AndroidX based. A marker the stand-in GoogleMap holds: a copy of its options when it was added
// (changing the options later does not change the marker, as on the real map).
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    /** Made by the stand-in GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    @Override
    public String toString() {
        return "Marker{" + position + ", title=" + title + (icon == null ? "" : ", icon") + "}";
    }
}
