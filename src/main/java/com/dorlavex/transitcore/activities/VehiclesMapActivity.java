/*
 * Shows live vehicle positions for one route on a map, centred on a chosen stop. onCreate reads
 * the route tag and stop id from the intent extras, configures the map and, for a positive stop
 * id, looks up the stop's title and coordinates through the content resolver to place a marker and
 * move the camera there. onStart creates a fresh Timer that runs TimerTaskLoadVechicleLocations at
 * once and then every 10 seconds, passing the map, the default agency tag and the route tag.
 * onStop cancels that timer, so each start and stop pair owns exactly one timer.
 */
package com.dorlavex.transitcore.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.asynctasks.TimerTaskLoadVechicleLocations;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.utilities.ConnectivityHelper;
import com.dorlavex.transitcore.utilities.ContentUriHelper;
import com.dorlavex.transitcore.utilities.L;

import java.util.Timer;
import java.util.TimerTask;

public class VehiclesMapActivity extends BaseActivity implements TagListener {

	private MapFragment mMapFragment;
	private String mRouteTag;
	private Timer mTimer;
	/**
	 * Used only as the action bar title in setupActionBar.
	 */
	private String mTitle = "Vehicle Location";
	private int mStopId;

	public final String TAG = VehiclesMapActivity.class.getName();

	/*
	 * ========================================================================
	 * Life cycle
	 * ========================================================================
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.log();
		super.onCreate(savedInstanceState);
		setupActionBar();
		super.initAdView(findViewById(R.id.llAdViewContainer));
		mMapFragment = (MapFragment) getFragmentManager().findFragmentById(
				R.id.vehicles_map_fragment);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras; a missing "stopId" reads as 0, which later skips
		// the stop lookup and camera move.
		mRouteTag = bundle.getString("routeTag");
		mStopId = bundle.getInt("stopId");
		boolean isConnected = ConnectivityHelper.hasConnection(this);
		// A missing connection only shows a warning; map setup and the timer still go ahead.
		if (!isConnected) {
			Toast.makeText(this, R.string.you_are_not_connected_to_the_internet,
					Toast.LENGTH_SHORT).show();
		}
		setupMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((MyApplication) getApplication()).sendTrackers(
				MyApplication.TrackerName.APP_TRACKER, this);
	}

	/**
	 * Set up for map
	 */
	private void setupMap() {
		// Without a route tag the map keeps its defaults and no stop marker or camera move
		// happens.
		if (mRouteTag != null) {
			GoogleMap map = mMapFragment.getMap();
			if (map != null) {
				map.setMyLocationEnabled(true);
				// Padding is in pixels, with the bottom edge given more room than the other three.
				map.setPadding(10, 10, 10, 100);
				map.setTrafficEnabled(true);
				UiSettings uiSettings = map.getUiSettings();
				uiSettings.setRotateGesturesEnabled(false);
				updateCameraOnStop(mStopId);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		String agencyTag = getResources().getString(
				R.string.settings_default_agency_value);
		TimerTask timerTask = new TimerTaskLoadVechicleLocations(
				this, mMapFragment.getMap(), agencyTag, mRouteTag);
		// A cancelled Timer cannot be rescheduled, so every onStart builds a new one rather than
		// reusing the one onStop cancelled.
		mTimer = new Timer();
		// Delay 0 loads positions immediately, then the 10000 ms period refreshes them every 10
		// seconds.
		mTimer.schedule(timerTask, 0, 10000);
	}

	@Override
	protected void onStop() {
		if (mTimer != null) {
			mTimer.cancel();
			// Removes the cancelled tasks from the timer queue so the task and the map it holds
			// are released.
			mTimer.purge();
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/*
	 * ========================================================================
	 * Helper
	 * ========================================================================
	 */

	private void updateCameraOnStop(int stopId) {
		L.log();
		// Ids of 0 or less, including the 0 from a missing extra, skip the database lookup.
		if (stopId > 0) {
			Uri uri = Uri.withAppendedPath(
					ContentUriHelper.getStopUri(getApplicationContext()),
					String.valueOf(stopId));
			// The projection order fixes the column indices read below: 0 is title, 1 is lat, 2 is
			// lon.
			Cursor cursor = getContentResolver().query(uri, new String[] { "title",
					"lat", "lon" }, null, null, null);
			String stopTitle = null;
			double lat = 0;
			double lon = 0;
			// With no matching row the map gets no marker and the camera stays where it was.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				stopTitle = cursor.getString(0);
				lat = cursor.getDouble(1);
				lon = cursor.getDouble(2);
				LatLng latLng = new LatLng(lat, lon);
				// Zoom 14 frames streets around the stop.
				float zoomLevel = 14;
				BitmapDescriptor stopIcon = BitmapDescriptorFactory
						.fromResource(R.drawable.ic_stop);
				MarkerOptions markerOptions = new MarkerOptions().title(
						stopTitle).icon(stopIcon).position(latLng);
				mMapFragment.getMap().addMarker(markerOptions).setVisible(true);
				mMapFragment.getMap().moveCamera(
						CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
			}
			// Closed whether or not a row was found.
			cursor.close();
		}
	}

	/*
	 * ========================================================================
	 * Set up
	 * ========================================================================
	 */

	@Override
	public void doSetContentView() {
		setContentView(R.layout.activity_vehicles_map);
	}

	private void setupActionBar() {
		L.log();
		getActionBar().setTitle(mTitle);
		getActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	public String onGetTag() {
		return TAG;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		L.log();
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.vehicle_map_activity, menu);
		return true;
	}
}
