/*
 * Wires a Google map to the stops provider. onActivityCreated turns on the my-location layer,
 * installs the camera and marker listeners, and once the view has a size moves the camera to the
 * box from getAgencyBounds. Every camera change starts a background stop query for the visible
 * region. NewestLoad drops any answer that a later change has overtaken before it is drawn.
 * markerStops links the markers currently drawn to stop row ids, so it is rebuilt each time
 * map.clear() runs.
 */
package com.dorlavex.transitcore.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.interfaces.OnStopsLoadListener;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.utilities.ContentUriHelper;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map of the stops in view. It starts over the agency's routes, and each time the camera
 * settles the stops inside the visible bounds become its markers. Tapping a stop reports its row
 * id to the listener.
 */
public class StopsMapFragment extends MapFragment {

	/**
	 * Implemented by the host to learn which stop was tapped; the value is the stop's _id, not its
	 * tag.
	 */
	public interface OnStopSelectedListener {
		void onStopSelected(int stopRowId);
	}

	/**
	 * May stay null, and taps are then ignored by onStopTapped.
	 */
	private OnStopSelectedListener listener;
	/** marker id to stop row id */
	private final Map<String, Integer> markerStops = new HashMap<String, Integer>();
	/**
	 * One instance per fragment, so only answers to this map's own loads are compared with each
	 * other.
	 */
	private final NewestLoad newestLoad = new NewestLoad();

	/**
	 * Hands a stop load's result on to the main thread, and only if no newer load has started
	 * since: a load that an older camera started may finish after a newer one.
	 */
	static class NewestLoad {
		private final Handler handler = new Handler(Looper.getMainLooper());
		/**
		 * Raised by every next call and compared on the main looper; a load is current only while
		 * no later next has run.
		 */
		private int loadCount;

		OnStopsLoadListener next(final OnStopsLoadListener show) {
			// Example: two camera moves give loads 1 and 2. If load 1 answers after next handed
			// out 2, then 1 != 2 and its stops are dropped, even if load 2 has not answered yet.
			final int load = ++loadCount;
			return new OnStopsLoadListener() {
				@Override
				public void onFinish(final List<Stop> stops) {
					// The answer may arrive on a worker thread, while the map and markerStops are
					// touched only on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (load == loadCount) {
								show.onFinish(stops);
							}
						}
					});
				}
			};
		}
	}

	public static StopsMapFragment newInstance() {
		return new StopsMapFragment();
	}

	public void setListener(OnStopSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.log();
		final GoogleMap map = getMap();
		map.setMyLocationEnabled(true);
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// Also fires for the fitted camera, so the first stop load follows the initial
				// move.
				loadStopsInView(map);
			}
		});
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// A marker this fragment did not record gives null, and nothing is reported.
				Integer stopRowId = markerStops.get(marker.getId());
				if (stopRowId != null) {
					onStopTapped(stopRowId);
				}
				// false keeps the default behaviour of showing the marker's title
				return false;
			}
		});
		final double[] bounds = getAgencyBounds(getActivity());
		whenLaidOut(getView(), new Runnable() {
			@Override
			public void run() {
				// Southwest is (latMin, lonMin) = bounds[0], bounds[2] and northeast is (latMax,
				// lonMax) = bounds[1], bounds[3], matching the column order of the query; 40 is
				// the padding in pixels on each side.
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
						new LatLng(bounds[0], bounds[2]), new LatLng(bounds[1], bounds[3])), 40));
			}
		});
	}

	/**
	 * Runs the action once the map's view has its size: a camera fitted to bounds needs it.
	 */
	public static void whenLaidOut(final View mapView, final Runnable action) {
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed first so the action runs just once, even if it causes another layout
				// pass.
				mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				action.run();
			}
		});
	}

	/**
	 * Reports the tapped stop to the listener.
	 */
	protected void onStopTapped(int stopRowId) {
		if (listener != null) {
			listener.onStopSelected(stopRowId);
		}
	}

	private void loadStopsInView(final GoogleMap map) {
		// The projection gives the box of what is on screen now, so the query follows the camera
		// that fired.
		LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
		// Each call wraps the drawing listener in newestLoad.next, which stamps it with a new load
		// number before the query starts.
		Helper.getStopsInAreaInBackgroundThread(getActivity().getApplicationContext(), bounds, newestLoad.next(new OnStopsLoadListener() {
			@Override
			public void onFinish(List<Stop> stops) {
				// Clearing the map removes every marker, so markerStops is emptied with it and
				// keeps no ids of removed markers; an empty answer leaves the map blank.
				map.clear();
				markerStops.clear();
				for (Stop stop : stops) {
					Marker marker = map.addMarker(new MarkerOptions()
							.position(new LatLng(stop.mLat, stop.mLon))
							.title(stop.mTitle)
							.snippet(stop.mRoutesCsv)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_stop)));
					// Keys are the ids the map gives each new marker, which the click listener
					// looks up.
					markerStops.put(marker.getId(), stop._id);
				}
			}
		}));
	}

	/**
	 * The box around all the agency's routes: {latMin, latMax, lonMin, lonMax}.
	 */
	static double[] getAgencyBounds(Context context) {
		// The aggregates collapse all route rows into one row whose four columns come back in the
		// order the caller indexes.
		Cursor c = context.getContentResolver().query(ContentUriHelper.getRouteUri(context),
				new String[] { "min(latMin)", "max(latMax)", "min(lonMin)", "max(lonMax)" }, null, null, null);
		double[] bounds = new double[4];
		// With no row, all four values stay 0.
		if (c.moveToFirst()) {
			for (int i = 0; i < bounds.length; i++) {
				bounds[i] = c.getDouble(i);
			}
		}
		c.close();
		return bounds;
	}
}
