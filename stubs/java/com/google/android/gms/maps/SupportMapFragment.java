// Stand-in for com.google.android.gms.maps.SupportMapFragment: play-services-maps 16 is not served and
// 17's SupportMapFragment extends androidx.fragment.app.Fragment, while this app's map fragments are
// support-library fragments; the real map also needs the Google Play services app. This one is an
// android.support.v4.app.Fragment whose view is a plain (unrendered) FrameLayout; getMapAsync calls
// back on the main thread with a GoogleMap once that view exists, after the setting sem.mapDelay
// (milliseconds the map takes to load, default 0).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        map = new GoogleMap(mapView);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            deliver(callback, map);
        }
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        if (map != null) {
            deliver(callback, map);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private static void deliver(final OnMapReadyCallback callback, final GoogleMap readyMap) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        }, Long.getLong("sem.mapDelay", 0));
    }
}
