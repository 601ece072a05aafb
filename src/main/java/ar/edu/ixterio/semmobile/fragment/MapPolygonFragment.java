/*
 * Map fragment that draws a list of polygons and frames the camera around all their vertices.
 * Polygons come either from a "lines" parcelable list in the arguments, read in onCreate, or from
 * setmLines; armarMapa adds them to a supplied GoogleMap. The host activity stored in onAttach
 * gives the screen size for fitting the view; without it the camera centers on a single vertex.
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MapPolygonFragment extends SupportMapFragment {
    private Activity mActivity;
    private List<PolygonOptions> mLines;

    /**
     * Does nothing without polygons or a map. Every vertex of every polygon goes into the bounds
     * builder, so the fitted area covers all shapes in full, not only their first points.
     */
    public void armarMapa(GoogleMap mapa) {
        if (mLines != null && mLines.size() > 0 && mapa != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (PolygonOptions poli : mLines) {
                mapa.addPolygon(poli);
                for (LatLng coord : poli.getPoints()) {
                    builder.include(coord);
                }
            }

            CameraUpdate cu;
            // Fits the bounds into an area the size of the whole screen with 10 px padding; the
            // fallback centers at zoom 15 on the first vertex of the first polygon, so that
            // polygon must hold at least one point.
            if (mActivity != null) {
                int width = mActivity.getResources().getDisplayMetrics().widthPixels;
                int height = mActivity.getResources().getDisplayMetrics().heightPixels;
                cu = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, 10);
            } else {
                CameraPosition.Builder builderCamera = new CameraPosition.Builder();
                builderCamera.target(mLines.get(0).getPoints().get(0));
                builderCamera.zoom(15);
                cu = CameraUpdateFactory.newCameraPosition(builderCamera.build());
            }

            mapa.moveCamera(cu);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 this overload stores the host activity; the Context overload below sets the
        // same field on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //deprecated in API 23
            this.mActivity = activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the context, so the host must be an Activity.
        this.mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the polygons parsed below survive configuration changes.
        setRetainInstance(true);
        if (getArguments() != null) {
            ArrayList<PolygonOptions> aux = getArguments().getParcelableArrayList("lines");
            if (aux != null) {
                mLines = new ArrayList<PolygonOptions>(aux.size());
                // Each bundle entry is cast to PolygonOptions and copied into a new list sized
                // from the bundle list.
                for (Parcelable parcelable : aux) {
                    mLines.add((PolygonOptions) parcelable);
                }
            }

        }
    }

    public void setmLines(List<PolygonOptions> mLines) {
        this.mLines = mLines;
    }
}
