/*
 * Adapts StopsMapFragment to the drawer: it adds the title, a share menu that the hosting activity
 * handles, and a stop dialog when a stop is tapped. initDrawerScreen and showStopDialog are
 * package-level statics, and NearmeAmazonMapFragment, which extends a different map class, calls
 * them too.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.interfaces.OnShareMenuItemSelectedListener;
import com.dorlavex.transitcore.interfaces.TagListener;

/**
 * The drawer's Near me screen on Google's map: the stops in view, and a tapped stop's next rides
 * in NearmeMarkerDialogFragment.
 */
public class NearmeMapFragment extends StopsMapFragment implements TagListener {

	public static final String TAG = NearmeMapFragment.class.getName();
	private OnShareMenuItemSelectedListener shareMenuItemSelectedListener;

	public static NearmeMapFragment newInstance() {
		return new NearmeMapFragment();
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
		initDrawerScreen(this);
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
	protected void onStopTapped(int stopRowId) {
		// Stops tapped on the parent's map open the shared stop dialog by row id.
		showStopDialog(getFragmentManager(), stopRowId);
	}

	@Override
	public String onGetTag() {
		return TAG;
	}

	/**
	 * Title and menu of a Near me screen, on either map.
	 */
	static void initDrawerScreen(Fragment fragment) {
		fragment.setHasOptionsMenu(true);
		// Must be called after the fragment is attached, as from onCreate, because it needs the
		// activity's action bar.
		fragment.getActivity().getActionBar().setTitle(R.string.title_near_me);
	}

	/**
	 * Shows the stop's title, routes and next rides.
	 */
	static void showStopDialog(FragmentManager fragmentManager, int stopRowId) {
		// Each call shows a new dialog instance under the same tag.
		NearmeMarkerDialogFragment.newInstance(stopRowId).show(fragmentManager, NearmeMarkerDialogFragment.TAG);
	}
}
