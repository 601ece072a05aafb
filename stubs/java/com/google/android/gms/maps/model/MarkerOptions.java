// Stand-in for com.google.android.gms.maps.model.MarkerOptions: play-services-maps 16 is not served
// and 17 is AndroidX based. Parcelable like the real one (the app reads lists of them from fragment
// arguments).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public final class MarkerOptions implements Parcelable {

    /**
     * Only position, title and icon are kept; the real class also has anchor, rotation, visibility
     * and more, plus getters for title and icon.
     */
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latlng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        this.icon = iconDescriptor;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(position == null ? 0 : 1);
        if (position != null) {
            out.writeDouble(position.latitude);
            out.writeDouble(position.longitude);
        }
        out.writeString(title);
        out.writeParcelable(icon == null ? null : icon.bitmap, flags);
    }

    public static final Parcelable.Creator<MarkerOptions> CREATOR = new Parcelable.Creator<MarkerOptions>() {
        @Override
        public MarkerOptions createFromParcel(Parcel in) {
            MarkerOptions options = new MarkerOptions();
            if (in.readInt() == 1) {
                options.position = new LatLng(in.readDouble(), in.readDouble());
            }
            options.title = in.readString();
            Bitmap bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            options.icon = bitmap == null ? null : new BitmapDescriptor(bitmap);
            return options;
        }

        @Override
        public MarkerOptions[] newArray(int size) {
            return new MarkerOptions[size];
        }
    };
}
