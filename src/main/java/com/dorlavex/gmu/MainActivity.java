/*
 * Opens the agency app on its saved default screen and sends VIEW intents, whether from the launch
 * or arriving later, to the route or stop detail screens. onCreate and onNewIntent both pass their
 * intent to handleIntent. handleIntent tells a search suggestion from a deep link by whether the
 * URI has a host, and it uses getSegmentAfter to pick values out of a deep link's path.
 */
package com.dorlavex.gmu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorlavex.transitcore.activities.BaseMainActivity;
import com.dorlavex.transitcore.activities.RouteDetailActivity;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.IntentHelper;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import java.util.List;

/**
 * The agency's launcher: the drawer screen, which also opens chosen search suggestions and deep
 * links.
 */
public class MainActivity extends BaseMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.log();
		// A fresh start shows the saved default feature and handles its intent; a recreated
		// activity keeps its fragment and has already opened what its intent asked for.
		if (savedInstanceState == null) {
			showFragment(SharedPreferenceHelper.getDefaultFeature(getApplicationContext()));
			handleIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls, including one after a
		// recreation, return this intent instead of the one that first started the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void doSetContentView() {
		setContentView(R.layout.activity_main);
	}

	/**
	 * A VIEW intent is either a chosen suggestion, whose data is "route/<row id>" or
	 * "stop/<row id>", or a deep link http://transit.example/deeplink/a/<agency>/r/<route>/d/<direction>/s/<stop>
	 * or .../a/<agency>/s/<stop>.
	 */
	private void handleIntent(Intent intent) {
		Uri data = intent.getData();
		// Any other action, such as a plain launcher start, or a VIEW intent with no data leaves
		// the default screen as it is.
		if (!Intent.ACTION_VIEW.equals(intent.getAction()) || data == null) {
			return;
		}
		List<String> segments = data.getPathSegments();
		// For a suggestion the data is a bare path: "stop/17" gives the segments [stop, 17] and
		// opens the stop detail for row 17. Any other segment count or first segment opens
		// nothing.
		if (data.getHost() == null) {
			// a search suggestion
			if (segments.size() == 2) {
				int rowId = Integer.parseInt(segments.get(1));
				if ("route".equals(segments.get(0))) {
					IntentHelper.startRouteDetailActivity(this, rowId);
				} else if ("stop".equals(segments.get(0))) {
					IntentHelper.startStopDetailActivity(this, rowId);
				}
			}
			return;
		}
		String routeTag = getSegmentAfter(segments, "r");
		String directionTag = getSegmentAfter(segments, "d");
		String stopTag = getSegmentAfter(segments, "s");
		// A route segment wins: a link with r, d and s opens the route detail with all three ids,
		// and a missing d or s is sent as 0. An s opens the stop detail only when there is no r,
		// and with neither nothing opens.
		if (routeTag != null) {
			Intent routeIntent = new Intent(this, RouteDetailActivity.class);
			routeIntent.putExtra("routeId", Helper.getIdForRouteTag(routeTag, this));
			routeIntent.putExtra("directionId", directionTag == null ? 0 : Helper.getIdForDirectionTag(directionTag, this));
			routeIntent.putExtra("stopId", stopTag == null ? 0 : Helper.getIdForStopTag(stopTag, this));
			routeIntent.putExtra("is this action a deeplink", true);
			startActivity(routeIntent);
		} else if (stopTag != null) {
			IntentHelper.startStopDetailActivity(this, Helper.getIdForStopTag(stopTag, this));
		}
	}

	private static String getSegmentAfter(List<String> segments, String key) {
		// Keys and values alternate after "deeplink": a, <agency>, r, <route>, ...
		for (int i = segments.indexOf("deeplink") + 1; i + 1 < segments.size(); i += 2) {
			if (segments.get(i).equals(key)) {
				return segments.get(i + 1);
			}
		}
		return null;
	}
}
