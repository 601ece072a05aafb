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
import com.google.android.gms.maps.g_2;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.f_2;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MapFragment extends g_2 {
    private Activity mActivity;
    private List<f_2> mMarkers;

    /**
     * Draws every marker and frames the camera on them. It does nothing when the map is null or
     * there are no markers.
     */
    public void armarMapa(GoogleMap mMap) {
        if (mMarkers != null && mMarkers.size() > 0 && mMap != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (f_2 coord : mMarkers) {
                mMap.a(coord);
                builder.include(coord.F());
            }

            CameraUpdate cu;
            // With an activity available, the view is fitted to all markers over the full screen
            // size with 10 px of padding. Otherwise it centres on the first marker.
            if (mActivity != null) {
                int width = mActivity.getResources().getDisplayMetrics().widthPixels;
                int height = mActivity.getResources().getDisplayMetrics().heightPixels;
                cu = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, 10);
            } else {
                CameraPosition.Builder builderCamera = new CameraPosition.Builder();
                builderCamera.target(mMarkers.get(0).F());
                builderCamera.c(15);
                cu = CameraUpdateFactory.newCameraPosition(builderCamera.build());
            }

            mMap.a(cu);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 only this overload is called; from 23 on, onAttach(Context) sets mActivity.
        if (Build.VERSION.SDK_INT < 23) {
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
        setRetainInstance(true);
        if (getArguments() != null) {
            // Markers arrive through the "markers" argument; the list is copied so setmMarkers can
            // replace it later.
            ArrayList<f_2> aux = getArguments().getParcelableArrayList("markers");
            if (aux != null) {
                mMarkers = new ArrayList<f_2>(aux.size());
                for (Parcelable parcelable : aux) {
                    mMarkers.add((f_2) parcelable);
                }
            }
        }
    }

    public void setmMarkers(List<f_2> mMarkers) {
        this.mMarkers = mMarkers;
    }
}
