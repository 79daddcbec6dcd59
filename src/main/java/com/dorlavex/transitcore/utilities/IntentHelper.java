package com.dorlavex.transitcore.utilities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorlavex.transitcore.activities.RouteDetailActivity;
import com.dorlavex.transitcore.activities.RoutePathMapActivity;
import com.dorlavex.transitcore.activities.StopDetailActivity;
import com.dorlavex.transitcore.activities.VehiclesMapActivity;

/**
 * Launchers for the app's screens. Each sets FLAG_ACTIVITY_NEW_TASK so it can be called with a
 * non-Activity context, such as the application context or a service.
 */
public class IntentHelper {

	public static void startRateTheApp(Context context) {
		L.log();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market scheme opens the store listing for this app's own package.
		intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			SharedPreferenceHelper.setHasRatedApp(context, true);
		} catch (ActivityNotFoundException e) {
			// No store app on this device: nothing opens, and the app stays unrated.
		}
	}

	/**
	 * begins the stop detail activity
	 * @param context
	 * @param stopRowId
	 */
	public static void startStopDetailActivity(Context context, int stopRowId) {
		Intent intent = new Intent(context, StopDetailActivity.class);
		// The "stopId" extra carries the stop's row id, not its stopId column.
		intent.putExtra("stopId", stopRowId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * begins the route detail activity
	 * @param context
	 * @param routeId
	 */
	public static void startRouteDetailActivity(Context context, int routeId) {
		Intent intent = new Intent(context, RouteDetailActivity.class);
		intent.putExtra("routeId", routeId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * begins the route detail activity for a given direction and stop
	 * @param context
	 * @param routeId
	 * @param dirId 
	 * @param stopRowId
	 */
	public static void startRouteDetailActivity(Context context, int routeId, int dirId, int stopRowId) {
		Intent intent = new Intent(context, RouteDetailActivity.class);
		intent.putExtra("routeId", routeId);
		intent.putExtra("directionId", dirId);
		// Here too, "stopId" is a row id.
		intent.putExtra("stopId", stopRowId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * starts the vehicle map activity for a given route at a given stop.
	 * @param context
	 * @param routeTag
	 * @param stopId
	 * @param tag tag of the calling class
	 */
	public static void startVehiclesMapActivity(Context context, String routeTag, int stopId, String tag) {
		Bundle extras = new Bundle();
		extras.putString("routeTag", routeTag);
		extras.putInt("stopId", stopId);
		extras.putString("from_class", tag);
		Intent intent = new Intent(context, VehiclesMapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	/**
	 * starts the RoutePathMapActivity for a given routeId
	 * @param context
	 * @param routeId
	 * @param fromClass
	 */
	public static void startRoutePathMapActivity(Context context, int routeId, String fromClass) {
		Intent intent = new Intent(context, RoutePathMapActivity.class);
		intent.putExtra("routeId", routeId);
		intent.putExtra("from_class", fromClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
