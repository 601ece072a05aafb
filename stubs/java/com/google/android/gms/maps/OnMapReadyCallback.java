// Stand-in for com.google.android.gms.maps.OnMapReadyCallback: play-services-maps 16 is not served and
// 17 is AndroidX based (this app uses the support library).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
