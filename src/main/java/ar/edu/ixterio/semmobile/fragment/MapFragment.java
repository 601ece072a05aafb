/*
 * Map fragment that draws a list of markers and frames the camera around them. Markers come either
 * from a "markers" parcelable list in the arguments, read in onCreate, or from setmMarkers;
 * armarMapa then places them on a supplied GoogleMap. The host activity stored in onAttach gives
 * the screen size used to fit every marker; without it the camera centers on the first marker
 * instead.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MapFragment extends SupportMapFragment {
    private Activity mActivity;
    private List<MarkerOptions> mMarkers;

    /**
     * Does nothing unless there is at least one marker and a map. Each marker is added and its
     * position fed to the bounds builder, so the final bounds span every marker.
     */
    public void armarMapa(GoogleMap mapa) {
        if (mMarkers != null && mMarkers.size() > 0 && mapa != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MarkerOptions marker : mMarkers) {
                mapa.addMarker(marker);
                builder.include(marker.getPosition());
            }

            CameraUpdate cu;
            // With an activity, the bounds are fitted into an area the size of the whole screen
            // with 10 px padding; otherwise the camera targets the first marker at zoom 15.
            if (mActivity != null) {
                int width = mActivity.getResources().getDisplayMetrics().widthPixels;
                int height = mActivity.getResources().getDisplayMetrics().heightPixels;
                cu = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, 10);
            } else {
                CameraPosition.Builder builderCamera = new CameraPosition.Builder();
                builderCamera.target(mMarkers.get(0).getPosition());
                builderCamera.zoom(15);
                cu = CameraUpdateFactory.newCameraPosition(builderCamera.build());
            }

            mapa.moveCamera(cu);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 this Activity overload stores the host; the Context overload also stores it
        // by casting the context, so the host must be an Activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //deprecated in API 23
            this.mActivity = activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the markers parsed below stay in memory across configuration changes.
        setRetainInstance(true);
        if (getArguments() != null) {
            ArrayList<MarkerOptions> aux = getArguments().getParcelableArrayList("markers");
            if (aux != null) {
                mMarkers = new ArrayList<MarkerOptions>(aux.size());
                // Each bundle entry is cast to MarkerOptions and copied into a new list sized from
                // the bundle list.
                for (Parcelable parcelable : aux) {
                    mMarkers.add((MarkerOptions) parcelable);
                }
            }
        }
    }

    public void setmMarkers(List<MarkerOptions> mMarkers) {
        this.mMarkers = mMarkers;
    }
}
