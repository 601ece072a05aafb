// Stand-in for com.google.android.gms.maps.model.CameraPosition: play-services-maps 16 is not served
// and 17 is AndroidX based. Where the (unrendered) stand-in map looks: target and zoom.
package com.google.android.gms.maps.model;

/**
 * Lacks equals, so equal positions compare unequal, unlike the real class; tilt and bearing are
 * absent too.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }

    public static final class Builder {

        private LatLng target;
        private float zoom;

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            if (target == null) {
                throw new NullPointerException("null camera target");
            }
            return new CameraPosition(target, zoom);
        }
    }
}
