/*
 * Draws the polylines it holds on a GoogleMap and moves the camera to show them. Lines come either
 * from the "lines" Parcelable list in the fragment arguments, copied in onCreate, or from
 * setmLines, and armarMapa must be called after one of these or it does nothing. The host Activity
 * kept by onAttach gives the screen size used to fit every point in view. Without that Activity
 * the camera instead centres on the first point of the first line.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MapPolylineFragment extends SupportMapFragment
{
	private List<PolylineOptions> mLines;
	private Activity mActivity;

	/**
	 * Needs a non-empty line list and a non-null map, otherwise the map is left untouched. Each
	 * polyline is added, and every point of every line feeds one bounds builder.
	 */
	public void armarMapa(GoogleMap mapa)
	{
		if (mLines != null && mLines.size() > 0)
		{
			if (mapa != null)
			{
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				// The lines of an earlier drawing are removed, so each block has one line.
				mapa.clear();
				for (PolylineOptions polyline : mLines)
				{
					mapa.addPolyline(polyline);
					for (LatLng coord : polyline.getPoints())
					{
						builder.include(coord);
					}
				}
				com.google.android.gms.maps.CameraUpdate update;
				// With an Activity, the camera fits the bounds of all points in a box the size of
				// the full display, with a 10-pixel padding. builder.build() throws
				// IllegalStateException if no line has any point.
				if (mActivity != null)
				{
					int width = mActivity.getResources().getDisplayMetrics().widthPixels;
					int height = mActivity.getResources().getDisplayMetrics().heightPixels;
					LatLngBounds bounds = builder.build();
					update = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, width, height, 10);
				}
				else
				{
					// Without an Activity, the camera centres at zoom 15 on the first point of the
					// first line, which must therefore have at least one point.
					CameraPosition.Builder builderCamera = new CameraPosition.Builder();
					builderCamera.target(mLines.get(0).getPoints().get(0));
					builderCamera.zoom(15);
					update = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(builderCamera.build());
				}
				mapa.moveCamera(update);
			}
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			mActivity = activity;
		}
	}

	/**
	 * The context is cast to Activity, so the host must be an Activity or a ClassCastException is
	 * thrown. Below API M both overloads store the same activity.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		mActivity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A retained instance survives the activity being recreated, so mLines is kept without
		// parsing the arguments again.
		setRetainInstance(true);

		Bundle args = getArguments();
		if (args != null)
		{
			ArrayList<Parcelable> auxList = args.getParcelableArrayList("lines");
			if (auxList != null)
			{
				// The arguments are copied into a new list, so later changes to the argument list
				// do not reach mLines.
				mLines = new ArrayList<>(auxList.size());
				for (Parcelable parcelable : auxList)
				{
					// Every element under "lines" must be a PolylineOptions, or this cast throws
					// ClassCastException.
					mLines.add((PolylineOptions) parcelable);
				}
			}
		}
	}

	public void setmLines(List<PolylineOptions> mLines)
	{
		this.mLines = mLines;
	}
}
