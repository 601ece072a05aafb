// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor: play-services-maps 16 is not
// served and 17 is AndroidX based. A marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
