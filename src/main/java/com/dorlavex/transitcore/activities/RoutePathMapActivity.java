/*
 * Draws one route on a Google map: a polyline per stored path in the route's colour, a marker per
 * stop, and a camera fitted to the route's stored bounds. Stops are looked up by the row id from
 * the intent, and paths by the route's tag. markerStops is filled as markers are added, and the
 * click listener reads it to turn a tapped marker back into a stop row id for
 * NearmeMarkerDialogFragment.
 */
package com.dorlavex.transitcore.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.fragments.NearmeMarkerDialogFragment;
import com.dorlavex.transitcore.fragments.StopsMapFragment;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.Route;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the paths and stops of the route in the "routeId" extra, with the camera on the route's
 * bounds. Tapping a stop shows its next rides.
 */
public class RoutePathMapActivity extends BaseActivity implements TagListener {

	public final String TAG = RoutePathMapActivity.class.getName();
	/** marker id to stop row id */
	private final Map<String, Integer> markerStops = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.log();
		super.initAdView(findViewById(R.id.llAdViewContainer));

		int routeId = getIntent().getIntExtra("routeId", 0);
		Route route = Helper.getRouteObject(this, routeId);
		getActionBar().setTitle(route.mTitle);

		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.route_path_map_fragment);
		final GoogleMap map = mapFragment.getMap();
		int color = getRouteColor(route);
		// Each path becomes its own polyline 6 pixels wide, so separate paths of a route are not
		// joined to each other by straight lines.
		for (int pathId : Helper.getPathIdsForRoute(this, route.mTag)) {
			map.addPolyline(new PolylineOptions().addAll(Helper.getLatLngPointsForPath(this, pathId))
					.color(color).width(6));
		}
		for (Stop stop : Helper.getStopsForRoute(this, routeId)) {
			Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(stop.mLat, stop.mLon))
					.title(stop.mTitle).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_stop)));
			// Marker ids are strings the map makes up, so this mapping is the only link from a
			// tapped marker back to its stop.
			markerStops.put(marker.getId(), stop._id);
		}
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				NearmeMarkerDialogFragment.newInstance(markerStops.get(marker.getId())).show(getFragmentManager(),
						NearmeMarkerDialogFragment.TAG);
				// Returning false keeps the map's default click behaviour, which centres the
				// marker and shows its title, alongside the dialog.
				return false;
			}
		});
		final LatLngBounds bounds = new LatLngBounds(
				new LatLng(route.mLatMin, route.mLonMin), new LatLng(route.mLatMax, route.mLonMax));
		StopsMapFragment.whenLaidOut(mapFragment.getView(), new Runnable() {
			@Override
			public void run() {
				// newLatLngBounds with padding can only be used once the map view has a size,
				// hence the wait for layout; 40 is the padding in pixels around the bounds.
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
			}
		});
	}

	/**
	 * The route's colour is stored as hex digits, e.g. "2e7d32"; an unreadable one draws blue.
	 */
	private static int getRouteColor(Route route) {
		try {
			// "2e7d32" becomes "#2e7d32", an opaque green. A value that is not hex, or a null
			// colour that turns into "#null", throws IllegalArgumentException and falls back to
			// blue.
			return Color.parseColor("#" + route.mColor);
		} catch (IllegalArgumentException e) {
			return Color.BLUE;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		((MyApplication) getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up just finishes, which returns to whichever screen opened the map.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void doSetContentView() {
		setContentView(R.layout.activity_route_path_map);
	}

	@Override
	public String onGetTag() {
		return TAG;
	}
}
