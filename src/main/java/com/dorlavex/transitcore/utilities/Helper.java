/*
 * Reads transit data (routes, directions, stops, paths and path points) through the app's content
 * resolver, using URIs from ContentUriHelper, and copies the cursor rows into model objects,
 * arrays or single values. Lookups by row id append the id to the table URI with ContentUris,
 * while lookups by tag pass a bound "tag=?" selection. Each query method closes its cursor before
 * returning, and when no row matches it returns a default: 0, null, empty strings, an empty list
 * or a model object left at its defaults. The InBackgroundThread variants run their query on a new
 * thread and hand the list to OnStopsLoadListener.onFinish on that same worker thread. The rest
 * checks Google Play services, builds a full-size FrameLayout, maps direction names to drawables
 * and turns RestClient predictions into one line of text.
 */
package com.dorlavex.transitcore.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.FrameLayout;

import com.amazon.geo.mapsv2.model.LatLngBounds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.interfaces.OnStopsLoadListener;
import com.dorlavex.transitcore.models.Direction;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.Route;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.webservice.RestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.xmlpull.v1.XmlPullParserException;

public class Helper {

	/**
	 * Asks sqlite_master for any entry whose tbl_name equals the given name, bound as an argument.
	 * It returns true as soon as at least one row comes back.
	 */
	public static boolean isTableExists(SQLiteDatabase db,
			String tableNameToCheck) {
		L.log();
		Cursor cursor = db
				.rawQuery(
						"select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
						new String[] { tableNameToCheck });
		// A null cursor is treated as "table not found" and gives false.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	/**
	 * Collects the _id of every path row whose route__tag equals routeTag. It returns an empty
	 * array when the route has no paths.
	 */
	public static int[] getPathIdsForRoute(Context context, String routeTag) {
		L.log();
		Cursor c = context.getContentResolver().query(ContentUriHelper
				.getPathUri(context), new String[] { "_id" },
				"route__tag=?",
				new String[] { routeTag }, null);
		// The array is sized from the row count of the same cursor the loop walks, so i ends
		// exactly at pathsIds.length and never overruns.
		int[] pathsIds = new int[c.getCount()];
		int i = 0;
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				pathsIds[i] = c.getInt(0);
				i++;
				c.moveToNext();
			}
		}
		c.close();
		return pathsIds;
	}

	/**
	 * loads and returns a list of lat lon points for a path.
	 */
	public static List<LatLng> getLatLngPointsForPath(Context context,
			int pathId) {
		L.log();

		// The int pathId is concatenated straight into the selection, so no selection arguments
		// are needed. No sort order is given, so points come back in the provider's default order.
		Cursor c = context.getContentResolver().query(ContentUriHelper
				.getPointUri(context), new String[] { "lat", "lon" },
				"path__id=" + pathId, null, null);

		List<LatLng> latLngs = new ArrayList<LatLng>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Reads by position: column 0 is lat and column 1 is lon, matching the projection
				// order.
				LatLng latLng = new LatLng(c.getDouble(0), c.getDouble(1));
				latLngs.add(latLng);
				c.moveToNext();
			}
		}
		c.close();
		return latLngs;
	}

	/**
	 * get all the stop objects for a given route.
	 */
	public static List<Stop> getStopsForRoute(Context context, int routeId) {
		L.log();
		// Columns are qualified with the Stops table name and read back by position 0 to 5.
		// routesCsv and directionName are not requested, so those Stop fields keep their defaults
		// here.
		Uri uriStopsAtRoute = ContentUriHelper.getStopsAtRoute(routeId, context);
		Cursor c = context.getContentResolver().query(uriStopsAtRoute, new String[] { "Stops._id",
				"Stops.tag",
				"Stops.title",
				"Stops.lat",
				"Stops.lon",
				"Stops.stopId" }, null, null, null);

		List<Stop> stops = new ArrayList<Stop>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Stop stopObject = new Stop();
				stopObject._id = c.getInt(0);
				stopObject.mTag = c.getString(1);
				stopObject.mTitle = c.getString(2);
				stopObject.mLat = c.getDouble(3);
				stopObject.mLon = c.getDouble(4);
				stopObject.mStopId = c.getString(5);
				stops.add(stopObject);
				c.moveToNext();
			}
		}
		c.close();
		return stops;
	}

	/**
	 * loads the stops of a route on a new thread and passes the results to a callback
	 */
	public static void getStopsForRouteInBackgroundThread(final Context context,
			final int routeId, final OnStopsLoadListener listener) {

		// Runs the same query and mapping as getStopsForRoute, but off the caller's thread.
		// onFinish is called on this worker thread, so a listener that touches views must hand the
		// list over to the main thread itself.
		Runnable runnable = new Runnable() {
			public void run() {
				Uri uriStopsAtRoute = ContentUriHelper.getStopsAtRoute(routeId, context);
				Cursor c = context.getContentResolver().query(uriStopsAtRoute, new String[] { "Stops._id",
						"Stops.tag",
						"Stops.title",
						"Stops.lat",
						"Stops.lon",
						"Stops.stopId" }, null, null, null);

				List<Stop> stops = new ArrayList<Stop>();
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						Stop stopObject = new Stop();
						stopObject._id = c.getInt(0);
						stopObject.mTag = c.getString(1);
						stopObject.mTitle = c.getString(2);
						stopObject.mLat = c.getDouble(3);
						stopObject.mLon = c.getDouble(4);
						stopObject.mStopId = c.getString(5);
						stops.add(stopObject);
						c.moveToNext();
					}
				}
				c.close();
				// With a null listener the query still runs, and its result is simply dropped.
				if (listener != null) {
					listener.onFinish(stops);
				}
			}
		};
		// The method returns as soon as the thread starts; it keeps no handle, so a load cannot be
		// cancelled or joined.
		new Thread(runnable).start();
		L.log();
	}

	/**
	 * Loads the stops within the given bounds on a new thread and passes them to the listener.
	 */
	public static void getStopsInAreaInBackgroundThread(Context context, LatLngBounds latLngBounds, OnStopsLoadListener listener) {
		// Takes the four edges from the Amazon maps bounds: southwest gives south and west, and
		// northeast gives north and east. Both public overloads funnel into the same private
		// worker.
		double southLatitude = latLngBounds.southwest.latitude;
		double northLatitude = latLngBounds.northeast.latitude;
		double westLongitude = latLngBounds.southwest.longitude;
		double eastLongitude = latLngBounds.northeast.longitude;
		getStopsInAreaInBackgroundThread(context, listener, southLatitude, northLatitude,
				westLongitude, eastLongitude);
	}

	/**
	 * Same as the overload above, but accepts the Google Maps LatLngBounds type.
	 */
	public static void getStopsInAreaInBackgroundThread(Context context,
			com.google.android.gms.maps.model.LatLngBounds latLngBounds,
			OnStopsLoadListener listener) {
		double southLatitude = latLngBounds.southwest.latitude;
		double northLatitude = latLngBounds.northeast.latitude;
		double westLongitude = latLngBounds.southwest.longitude;
		double eastLongitude = latLngBounds.northeast.longitude;
		getStopsInAreaInBackgroundThread(context, listener, southLatitude, northLatitude,
				westLongitude, eastLongitude);
	}

	/**
	 * Filters the Stop table with two inclusive BETWEEN ranges. For example, south 40.0, north
	 * 41.0, west -74.5 and east -73.5 give "(lat BETWEEN 40.0 AND 41.0) AND (lon BETWEEN -74.5 AND
	 * -73.5)". BETWEEN matches nothing when its first bound is larger, so west must not exceed
	 * east.
	 */
	private static void getStopsInAreaInBackgroundThread(final Context context, final OnStopsLoadListener listener,
			final double southLatitude, final double northLatitude, final double westLongitude,
			final double eastLongitude) {
		Runnable runnable = new Runnable() {
			public void run() {
				String selection = "(lat BETWEEN " + southLatitude
						+ " AND " + northLatitude + ")" + " AND " + "("
						+ "lon BETWEEN " + westLongitude + " AND "
						+ eastLongitude + ")";

				Cursor c = context.getContentResolver().query(ContentUriHelper.getStopUri(context),
						new String[] { "_id", "tag",
								"title",
								"lat",
								"lon",
								"routesCsv",
								"stopId",
								"directionName" },
						selection, null, null);
				List<Stop> stops = new ArrayList<Stop>();
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						Stop stopObject = new Stop();
						// Columns are looked up by name rather than by position, so the order of
						// the projection does not matter here.
						stopObject._id = c.getInt(c.getColumnIndex("_id"));
						stopObject.mTag = c.getString(c.getColumnIndex("tag"));
						stopObject.mTitle = c.getString(c.getColumnIndex("title"));
						stopObject.mLat = c.getDouble(c.getColumnIndex("lat"));
						stopObject.mLon = c.getDouble(c.getColumnIndex("lon"));
						stopObject.mRoutesCsv = c.getString(c.getColumnIndex("routesCsv"));
						stopObject.mStopId = c.getString(c.getColumnIndex("stopId"));
						stopObject.mDirectionName = c
								.getString(c.getColumnIndex("directionName"));
						stops.add(stopObject);
						c.moveToNext();
					}
				}
				c.close();
				if (listener != null) {
					listener.onFinish(stops);
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Returns stops within the given bounds. Runs on the calling thread.
	 */
	public static List<Stop> getStopsInArea(Context context,
			com.google.android.gms.maps.model.LatLngBounds latLngBounds) {
		// Builds the same selection as the background worker, but the query and mapping block the
		// calling thread until all rows are read.
		String selection = "(lat BETWEEN "
				+ latLngBounds.southwest.latitude + " AND " + latLngBounds.northeast.latitude
				+ ")" + " AND " + "(lon"
				+ " BETWEEN " + latLngBounds.southwest.longitude + " AND "
				+ latLngBounds.northeast.longitude + ")";
		Cursor c = context.getContentResolver().query(ContentUriHelper.getStopUri(context),
				new String[] { "_id", "tag",
						"title",
						"lat",
						"lon",
						"routesCsv",
						"stopId",
						"directionName" },
				selection, null, null);
		List<Stop> stops = new ArrayList<Stop>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Stop stopObject = new Stop();
				stopObject._id = c.getInt(c.getColumnIndex("_id"));
				stopObject.mTag = c.getString(c.getColumnIndex("tag"));
				stopObject.mTitle = c.getString(c.getColumnIndex("title"));
				stopObject.mLat = c.getDouble(c.getColumnIndex("lat"));
				stopObject.mLon = c.getDouble(c.getColumnIndex("lon"));
				stopObject.mRoutesCsv = c.getString(c.getColumnIndex("routesCsv"));
				stopObject.mStopId = c.getString(c.getColumnIndex("stopId"));
				stopObject.mDirectionName = c.getString(c.getColumnIndex("directionName"));
				stops.add(stopObject);
				c.moveToNext();
			}
		}
		c.close();
		return stops;
	}

	/**
	 * Always returns a Route. When the id has no row, the object keeps its defaults, including
	 * _id.
	 */
	public static Route getRouteObject(Context context, int routeId) {
		L.log();
		Uri routesUri = ContentUriHelper.getRouteUri(context);
		Uri routeUri = ContentUris.withAppendedId(routesUri, routeId);
		Cursor c = context.getContentResolver().query(routeUri,
				new String[] { "tag",
						"latMin",
						"latMax",
						"lonMin",
						"lonMax",
						"color",
						"title" }, null, null, null);
		Route routeObject = new Route();
		if (c.getCount() > 0) {
			c.moveToFirst();
			// _id comes from the argument because the projection does not include _id.
			routeObject._id = routeId;
			routeObject.mTag = c.getString(0);
			routeObject.mLatMin = c.getDouble(1);
			routeObject.mLatMax = c.getDouble(2);
			routeObject.mLonMin = c.getDouble(3);
			routeObject.mLonMax = c.getDouble(4);
			routeObject.mColor = c.getString(5);
			routeObject.mTitle = c.getString(6);
		}
		c.close();
		return routeObject;
	}

	/**
	 * Returns {tag, title}. Both entries stay "" when the id has no row.
	 */
	public static String[] getStopTagAndTitleForStopId(Context context, int stopId) {
		L.log();
		String[] stopInfo = { "", "" };
		Cursor c = context.getContentResolver().query(
				ContentUris.withAppendedId(ContentUriHelper.getStopUri(context), stopId),
				new String[] { "tag",
						"title"}, null, null,
				null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			stopInfo[0] = c.getString(0);
			stopInfo[1] = c.getString(1);
		}
		c.close();
		return stopInfo;
	}

	/**
	 * Returns null when the route id has no row.
	 */
	public static String getRouteTagForId(int routeId, Context context) {
		String routeTag = null;
		Uri routeUri = ContentUris.withAppendedId(ContentUriHelper.getRouteUri(context),
				routeId);
		Cursor c = context.getContentResolver().query(routeUri,
				new String[] { "tag" }, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			routeTag = c.getString(0);
		}
		c.close();
		return routeTag;
	}

	/**
	 * Returns 0 when no route has this tag. If several rows share the tag, the first row in
	 * provider order wins.
	 */
	public static int getIdForRouteTag(String routeTag, Context context) {
		int routeId = 0;
		Cursor c = context.getContentResolver().query(ContentUriHelper.getRouteUri(context),
				new String[] { "_id" },
				"tag=?",
				new String[] { routeTag }, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			routeId = c.getInt(0);
		}
		c.close();
		return routeId;
	}

	/**
	 * Same lookup as getIdForRouteTag, but against the Direction URI. It returns 0 when nothing
	 * matches.
	 */
	public static int getIdForDirectionTag(String directionTag, Context context) {
		int directionId = 0;
		Cursor c = context.getContentResolver().query(ContentUriHelper.getDirectionUri(context),
				new String[] { "_id" },
				"tag=?",
				new String[] { directionTag }, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			directionId = c.getInt(0);
		}
		c.close();
		return directionId;
	}

	/**
	 * Returns null when the id has no row, unlike getRouteObject, which returns an empty object
	 * instead. useForUI is stored as the raw int from the cursor.
	 */
	public static Direction getDirectionObjectForId(Context context,
			int directionId) {
		Direction direction = null;
		Uri directionUri = ContentUris.withAppendedId(
				ContentUriHelper.getDirectionUri(context), directionId);
		Cursor c = context.getContentResolver().query(directionUri,
				new String[] { "name",
						"route__tag",
						"tag",
						"title",
						"branch",
						"useForUI" },
				null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			direction = new Direction();

			String name = c.getString(0);
			String routeTag = c.getString(1);
			String tag = c.getString(2);
			String title = c.getString(3);
			String branchName = c.getString(4);
			int useForUi = c.getInt(5);

			direction.mName = name;
			direction.mRoute__tag = routeTag;
			direction.mTag = tag;
			direction.mTitle = title;
			direction.mBranch = branchName;
			direction.mUseForUI = useForUi;
		}
		c.close();
		return direction;
	}

	/**
	 * Returns null when the direction id has no row.
	 */
	public static String getDirectionTagForId(int directionId, Context context) {
		String directionTag = null;
		Uri directionUri = ContentUris.withAppendedId(
				ContentUriHelper.getDirectionUri(context), directionId);
		Cursor c = context.getContentResolver().query(directionUri,
				new String[] { "tag" }, null, null,
				null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			directionTag = c.getString(0);
		}
		c.close();
		return directionTag;
	}

	/**
	 * Returns 0 when no stop has this tag. With duplicate tags, the first row in provider order
	 * wins.
	 */
	public static int getIdForStopTag(String stopTag, Context context) {
		int stopId = 0;
		Cursor c = context.getContentResolver().query(ContentUriHelper.getStopUri(context),
				new String[] { "_id" },
				"tag=?",
				new String[] { stopTag }, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			stopId = c.getInt(0);
		}
		c.close();
		return stopId;
	}

	/**
	 * Returns null when the stop row id has no row.
	 */
	public static String getStopTagForId(int stopId, Context context) {
		String stopTag = null;
		Uri stopUri = ContentUris.withAppendedId(ContentUriHelper.getStopUri(context),
				stopId);
		Cursor c = context.getContentResolver().query(stopUri,
				new String[] { "tag" }, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			stopTag = c.getString(0);
		}
		c.close();
		return stopTag;
	}

	/**
	 * Returns a default Stop, with _id left unset, when the row id is missing. Otherwise it fills
	 * every field that the projection names.
	 */
	public static Stop getStopObjectForRowId(int stopRowId, Context context) {
		Stop stop = new Stop();
		Uri stopUri = ContentUris.withAppendedId(ContentUriHelper.getStopUri(context),
				stopRowId);
		String[] projection = new String[] { "tag",
				"title",
				"lat",
				"lon",
				"stopId",
				"routesCsv",
				"directionName" };
		Cursor c = context.getContentResolver().query(stopUri, projection, null, null,
				null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			stop._id = stopRowId;
			stop.mTag = c.getString(0);
			// A NULL title becomes a single space rather than null.
			stop.mTitle = !c.isNull(1) ? c.getString(1) : " ";
			stop.mLat = c.getDouble(2);
			stop.mLon = c.getDouble(3);
			stop.mStopId = c.getString(4);
			stop.mRoutesCsv = c.getString(5);
			stop.mDirectionName = c.getString(6);
		}
		c.close();
		return stop;
	}
	
	
	/**
	 * Get a stop object for a stop tag. Returns an empty stop object if the
	 * tag is not in the local db.
	 */
	public static Stop getStopObjectForStopTag(String stopTag, Context context) {
		// "LIMIT 1" is appended to the sort order, so at most one row returns. When several stops
		// share the tag, the one whose title sorts first is used. mStopId, mRoutesCsv and
		// mDirectionName are not loaded.
		Cursor c = context.getContentResolver().query(ContentUriHelper.getStopUri(context), new String[] { "title",
				"lat",
				"lon",
				"_id" }, "tag"
				+ "= ?", new String[] { stopTag }, "title ASC LIMIT 1");
		Stop stop = new Stop();
		if (c.getCount() > 0) {
			c.moveToFirst();
			stop.mTitle = c.getString(0);
			stop.mLat = c.getDouble(1);
			stop.mLon = c.getDouble(2);
			stop._id = c.getInt(3);
			stop.mTag = stopTag;
		}
		c.close();
		return stop;
	}

	/**
	 * Returns null when the stop row id has no row.
	 */
	public static String getStopTitleForId(Context context, int stopId) {
		L.log("stopId" + stopId);
		String stopTitle = null;
		Uri stopUri = ContentUris.withAppendedId(ContentUriHelper.getStopUri(context),
				stopId);
		Cursor c = context.getContentResolver().query(stopUri,
				new String[] { "title" }, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			stopTitle = c.getString(0);
		}
		c.close();
		return stopTitle;
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. Any other code makes it show the error
	 * dialog that Play services supplies (request code 0), if there is one, and return false.
	 * Because it may show a dialog, it needs a live Activity.
	 */
	public static boolean servicesConnected(Activity activity) {
		boolean connected = false;
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			connected = true;
		} else {
			connected = false;
			// Get the error dialog from Google Play services
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
					resultCode, activity, 0);
			// Display an error dialog
			if (errorDialog != null) {
				errorDialog.show();
			}
		}
		return connected;
	}

	/**
	 * Builds a FrameLayout container view
	 * 
	 * @return the new View
	 */
	public static FrameLayout buildFrameLayoutContainer(Context context) {
		// Define the LayoutParams for the container.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Init and setup the ViewGroup.
		FrameLayout layout = new FrameLayout(context);
		// MATCH_PARENT is used in both directions, so the container fills whatever parent it is
		// added to.
		layout.setLayoutParams(params);
		return layout;
	}

	/**
	 * Get the image resource for a direction name, or 0 if none matches
	 */
	public static int getImageResourceForDirectionName(String dirName) {
		// Matching ignores case, so "Nord" or "NORTH" both give ic_north. It also accepts nord,
		// sud, est and ouest. A null name or an unmatched one returns 0.
		int imageResource = 0;
		if (dirName != null) {
			if (dirName.equalsIgnoreCase("north") || dirName.equalsIgnoreCase("nord")) {
				imageResource = R.drawable.ic_north;
			} else if (dirName.equalsIgnoreCase("south") || dirName.equalsIgnoreCase("sud")) {
				imageResource = R.drawable.ic_south;
			} else if (dirName.equalsIgnoreCase("east") || dirName.equalsIgnoreCase("est")) {
				imageResource = R.drawable.ic_east;
			} else if (dirName.equalsIgnoreCase("west") || dirName.equalsIgnoreCase("ouest")) {
				imageResource = R.drawable.ic_west;
			} else if (dirName.equalsIgnoreCase("inbound")) {
				imageResource = R.drawable.ic_inbound;
			} else if (dirName.equalsIgnoreCase("outbound")) {
				imageResource = R.drawable.ic_outbound;
			}
		}
		return imageResource;
	}

	/**
	 * Returns predictions for a given stop as string
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static StringBuffer getPredictionsAsString(Context context, String stopId, int maxEntries)
			throws XmlPullParserException, IOException {
		// The agency tag comes from a fixed string resource, so every request uses the same
		// agency.
		String agencyTag = context.getString(R.string.settings_default_agency_value);
		StringBuffer predictionSb = new StringBuffer("");
		List<Prediction> predictions = RestClient.getPredictions(
				stopId, agencyTag);
		// An empty prediction list gives the "not available" resource text in place of an empty
		// buffer.
		if (predictions.size() == 0) {
			predictionSb = new StringBuffer(context.getString(R.string.not_available_at_this_time_));
		} else {
			// The sort uses Prediction's own natural ordering, so the entries that get printed are
			// the first ones in that order.
			Collections.sort(predictions);
			ListIterator<Prediction> listIterator = predictions
					.listIterator();
			String routeName, minString;
			// count starts at 1 and is incremented before each entry, so at most maxEntries
			// entries are written. For maxEntries 2 with three predictions, count goes to 2 and
			// the first entry gets ", ", then to 3 and the second gets no separator, and the loop
			// stops. If maxEntries is 0 or less, the result is an empty buffer.
			int count = 1;
			while (listIterator.hasNext() && count <= maxEntries) {
				count++;
				Prediction prediction = listIterator.next();
				// Use the shorter of route tag and route title
				routeName = prediction.routeTag.length() < prediction.routeTitle.length() ? prediction.routeTag
						: prediction.routeTitle;
				minString = prediction.minutes;
				predictionSb.append(routeName);
				predictionSb.append(":");
				predictionSb.append(getFormattedMinute(minString));
				// Repeats the loop condition, so a separator is added only when another entry will
				// follow and no trailing ", " is left.
				if (listIterator.hasNext() && count <= maxEntries) {
					predictionSb.append(", ");
				}
			}
		}
		return predictionSb;
	}

	/**
	 * returns "due" for "0", otherwise the minutes followed by "min"
	 */
	private static String getFormattedMinute(String minutes) {
		String formattedMinString = null;
		// Exactly "0" becomes "due"; any other value gets "min" appended, so "7" gives "7min".
		if (minutes != null && minutes.equals("0")) {
			formattedMinString = "due";
		} else {
			formattedMinString = minutes + "min";
		}
		return formattedMinString;
	}

}
