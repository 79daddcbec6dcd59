/*
 * Hosts a stops map and turns the first tapped stop into this activity's result, so a caller that
 * started it for a result gets the stop's row id back.
 */
package com.dorlavex.transitcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.fragments.StopsMapFragment;

/**
 * Picks the stop of a new hotstop on the map. Tapping a stop ends with RESULT_OK and the stop's
 * row id in the "stopId" extra.
 */
public class ChooseHotstopMapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.choose_a_stop);
		StopsMapFragment stopsMapFragment;
		if (savedInstanceState == null) {
			stopsMapFragment = StopsMapFragment.newInstance();
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, stopsMapFragment, StopsMapFragment.class.getName()).commit();
		} else {
			stopsMapFragment = (StopsMapFragment) getFragmentManager().findFragmentByTag(StopsMapFragment.class.getName());
		}
		// Set on both paths, because after a recreation the fragment manager restores a new
		// fragment instance that had no listener attached.
		stopsMapFragment.setListener(new StopsMapFragment.OnStopSelectedListener() {
			@Override
			public void onStopSelected(int stopRowId) {
				Intent result = new Intent();
				result.putExtra("stopId", stopRowId);
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
}
