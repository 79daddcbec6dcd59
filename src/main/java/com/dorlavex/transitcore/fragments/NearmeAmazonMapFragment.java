/*
 * Shows the stops inside the visible part of an Amazon map and loads them again after every camera
 * move. Each load runs in the background for the region in view when it starts. When a load
 * finishes, the map's markers and markerStops are rebuilt together, so marker ids match the stops
 * last drawn. The first camera position fits the agency's bounds once the view is laid out, and
 * tapping a known marker opens the stop dialog shared with NearmeMapFragment.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.CameraUpdateFactory;
import com.amazon.geo.mapsv2.MapFragment;
import com.amazon.geo.mapsv2.model.BitmapDescriptorFactory;
import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.LatLngBounds;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.interfaces.OnShareMenuItemSelectedListener;
import com.dorlavex.transitcore.interfaces.OnStopsLoadListener;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.utilities.Helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Near me on Amazon's map, for installs from Amazon's store. It behaves as NearmeMapFragment and
 * shares its screen setup, agency bounds and stop dialog.
 */
public class NearmeAmazonMapFragment extends MapFragment implements TagListener {

	public static final String TAG = NearmeAmazonMapFragment.class.getName();
	private OnShareMenuItemSelectedListener shareMenuItemSelectedListener;
	/** marker id to stop row id */
	private final Map<String, Integer> markerStops = new HashMap<String, Integer>();
	private final StopsMapFragment.NewestLoad newestLoad = new StopsMapFragment.NewestLoad();

	public static NearmeAmazonMapFragment newInstance() {
		return new NearmeAmazonMapFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement OnShareMenuItemSelectedListener, otherwise the cast throws
		// ClassCastException.
		shareMenuItemSelectedListener = (OnShareMenuItemSelectedListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the Near me title and turns on this fragment's options menu; getActivity is
		// non-null here because onAttach has already run.
		NearmeMapFragment.initDrawerScreen(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final AmazonMap map = getMap();
		map.setMyLocationEnabled(true);
		map.setOnCameraChangeListener(new AmazonMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// Every camera change, including the first fit to the agency bounds, starts a new
				// load for the region then in view.
				loadStopsInView(map);
			}
		});
		map.setOnMarkerClickListener(new AmazonMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Integer stopRowId = markerStops.get(marker.getId());
				// A marker id that is not in markerStops opens nothing.
				if (stopRowId != null) {
					NearmeMapFragment.showStopDialog(getFragmentManager(), stopRowId);
				}
				// False keeps the map's own click behaviour, such as showing the title and the
				// routes snippet.
				return false;
			}
		});
		// bounds[0] and bounds[2] make the south-west corner and bounds[1] and bounds[3] the
		// north-east one, the order the LatLngBounds constructor takes.
		final double[] bounds = StopsMapFragment.getAgencyBounds(getActivity());
		// Bounds with padding need a map view that already has its size, so the camera move waits
		// for layout; 40 is the padding in pixels.
		StopsMapFragment.whenLaidOut(getView(), new Runnable() {
			@Override
			public void run() {
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
						new LatLng(bounds[0], bounds[2]), new LatLng(bounds[1], bounds[3])), 40));
			}
		});
	}

	private void loadStopsInView(final AmazonMap map) {
		// The visible region is read here on the main thread, and only its bounds go to the
		// background query.
		LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
		Helper.getStopsInAreaInBackgroundThread(getActivity().getApplicationContext(), bounds, newestLoad.next(new OnStopsLoadListener() {
			@Override
			public void onFinish(List<Stop> stops) {
				// clear removes every marker on the map, so markerStops is emptied with it and
				// then refilled with the new markers' ids.
				map.clear();
				markerStops.clear();
				for (Stop stop : stops) {
					Marker marker = map.addMarker(new MarkerOptions()
							.position(new LatLng(stop.mLat, stop.mLon))
							.title(stop.mTitle)
							.snippet(stop.mRoutesCsv)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_stop)));
					markerStops.put(marker.getId(), stop._id);
				}
			}
		}));
	}

	@Override
	public void onResume() {
		super.onResume();
		((MyApplication) getActivity().getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_share) {
			shareMenuItemSelectedListener.launchShareIntent(item);
			return true;
		}
		return false;
	}

	@Override
	public String onGetTag() {
		return TAG;
	}
}
