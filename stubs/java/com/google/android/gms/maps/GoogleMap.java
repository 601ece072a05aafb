// Stand-in for com.google.android.gms.maps.GoogleMap: play-services-maps 16 is not served and 17 is
// AndroidX based (this app uses the support library); the real map also needs the Google Play
// services app. Nothing is drawn: the map keeps what the app adds (markers, polygons, lines), the
// camera position, the my-location flag and listener. Its view holds only the my-location button
// (content description "My Location"), shown while the my-location layer is on; pressing it calls
// the listener and, unless that returns true, centres the camera on the device location, which is
// the setting sem.lat / sem.lng (default -34.77, -58.62, La Matanza).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMyLocationButtonClickListener {

        boolean onMyLocationButtonClick();
    }

    private static final float MAX_ZOOM = 21f;
    private static final float MIN_ZOOM = 2f;

    private final FrameLayout view;
    private final ImageButton myLocationButton;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    GoogleMap(FrameLayout view) {
        this.view = view;
        this.myLocationButton = new ImageButton(view.getContext());
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        myLocationButton.setContentDescription("My Location");
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressMyLocationButton();
            }
        });
        view.addView(myLocationButton, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes the markers, polygons and lines; the camera and my-location layer stay. */
    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            cameraPosition = update.position;
        } else {
            cameraPosition = fit(update.bounds, update.width, update.height, update.padding);
        }
    }

    /** Needs a location permission, as the real one does (SecurityException otherwise). */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasLocationPermission(view.getContext())) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        this.onMyLocationButtonClickListener = listener;
    }

    private void pressMyLocationButton() {
        if (!myLocationEnabled) {
            return;
        }
        OnMyLocationButtonClickListener listener = onMyLocationButtonClickListener;
        if (listener != null && listener.onMyLocationButtonClick()) {
            return; // the listener consumed the press
        }
        cameraPosition = new CameraPosition.Builder().target(deviceLocation()).zoom(cameraPosition.zoom).build();
    }

    /** The camera that shows the bounds in a width x height px view with padding px on each side. */
    private CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double south = Math.toRadians(bounds.southwest.latitude);
        double north = Math.toRadians(bounds.northeast.latitude);
        double ySouth = Math.log(Math.tan(Math.PI / 4 + south / 2));
        double yNorth = Math.log(Math.tan(Math.PI / 4 + north / 2));
        double yCenter = (ySouth + yNorth) / 2;
        double centerLat = Math.toDegrees(2 * Math.atan(Math.exp(yCenter)) - Math.PI / 2);
        double centerLng = (bounds.southwest.longitude + bounds.northeast.longitude) / 2;

        // Fraction of the world (256 dp tiles at zoom 0) the bounds take up each way.
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latFraction = (yNorth - ySouth) / (2 * Math.PI);
        double tile = 256.0 * view.getResources().getDisplayMetrics().density;
        double zoom = MAX_ZOOM;
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2((width - 2.0 * padding) / tile / lngFraction));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2((height - 2.0 * padding) / tile / latFraction));
        }
        if (Double.isNaN(zoom)) {
            zoom = MIN_ZOOM;
        }
        float clamped = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        return new CameraPosition.Builder().target(new LatLng(centerLat, centerLng)).zoom(clamped).build();
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    private static boolean hasLocationPermission(Context context) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
    }

    /** Setting: the device's location, system properties sem.lat / sem.lng. */
    private static LatLng deviceLocation() {
        return new LatLng(Double.parseDouble(System.getProperty("sem.lat", "-34.77")),
                Double.parseDouble(System.getProperty("sem.lng", "-58.62")));
    }
}
