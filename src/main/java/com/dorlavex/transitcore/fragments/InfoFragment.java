/*
 * Builds a plain information screen in code: one padded TextView with the app name, the version,
 * the agency's readable name and a note on the data source. It also offers a share action that the
 * hosting activity carries out. The version text is read from the package manager each time the
 * view is made.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.interfaces.OnShareMenuItemSelectedListener;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.utilities.C;

/**
 * Shows the app's name, version and agency, and where the arrival times come from.
 */
public class InfoFragment extends Fragment implements TagListener {

	public static final String TAG = InfoFragment.class.getName();
	private OnShareMenuItemSelectedListener shareMenuItemSelectedListener;

	public static InfoFragment newInstance() {
		InfoFragment fragment = new InfoFragment();
		// An empty arguments bundle, so the fragment has one even though nothing is read from it.
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement OnShareMenuItemSelectedListener; any other activity fails here
		// with ClassCastException.
		shareMenuItemSelectedListener = (OnShareMenuItemSelectedListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		getActivity().getActionBar().setTitle(R.string.drawer_info);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MyApplication) getActivity().getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView textView = new TextView(getActivity());
		// Converts 16 density-independent pixels to screen pixels: at density 2.0 this is 32, and
		// the cast drops any fraction, so 16 × 1.33 = 21.28 becomes 21.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		// 18 is in scaled pixels, the default unit of setTextSize, so the text follows the user's
		// font size setting.
		textView.setTextSize(18);
		textView.setTypeface(C.Font.getTypeface(getActivity(), "fonts/Roboto-Light.ttf"));
		textView.setText(getString(R.string.app_name) + "\n"
				+ getString(R.string.info_version, getVersion()) + "\n\n"
				+ getString(R.string.info_agency, getString(R.string.settings_default_agency_value_readable)) + "\n\n"
				+ getString(R.string.info_source));
		return textView;
	}

	/**
	 * The app's version code as the manifest gives it, with its version name when it has one.
	 */
	private String getVersion() {
		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			// A versionName "2.1" with versionCode 34 gives "2.1 (34)"; a missing or empty name
			// gives just "34".
			return (info.versionName == null || info.versionName.isEmpty()) ? String.valueOf(info.versionCode)
					: info.versionName + " (" + info.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			// If the package isn't found, the version argument is empty and the version line shows
			// no number.
			return "";
		}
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
		// False lets the activity or other fragments handle any other item.
		return false;
	}

	@Override
	public String onGetTag() {
		return TAG;
	}
}
