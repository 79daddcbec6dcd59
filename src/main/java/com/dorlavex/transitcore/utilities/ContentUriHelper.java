package com.dorlavex.transitcore.utilities;

import android.content.Context;
import android.net.Uri;

import com.dorlavex.transitcore.R;

public class ContentUriHelper {
    public static final String URL_STRING_KEY = "urlString";

    public static String getProviderAuthority(Context context) {
        return context.getString(R.string.authority);
    }

    private static Uri getBaseUri(Context context) {
        String authority = getProviderAuthority(context);
        return Uri.parse("content://" + authority);
    }

    public static final Uri getRouteUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "routes");
    }

    public static final Uri getDirectionUri(int routeId,Context context) {
        Uri baseUri = getBaseUri(context);
        return Uri.withAppendedPath(baseUri, "routes/" + routeId + "/directions");
    }

    public static final Uri getStopUri(int directionId,Context context) {
        Uri baseUri = getBaseUri(context);
        return Uri.withAppendedPath(baseUri, "directions/" + directionId + "/stops");
    }

    public static final Uri getStopsAtRoute(int routeId,Context context) {
        Uri baseUri = getBaseUri(context);
        String pathSegment = "routes/" + routeId + "/stops";
        return Uri.withAppendedPath(baseUri,pathSegment );
    }

    public static final Uri getRouteUriForStop(int stopId,Context context) {
        Uri baseUri = getBaseUri(context);
        return Uri.withAppendedPath(baseUri, "stops/" + stopId + "/routes");
    }

    public static final Uri getDirectionUriAtStop(int stopId,Context context) {
        Uri baseUri = getBaseUri(context);
        // Unlike the other id-based paths, the id comes last here: stopId 12 gives
        // directions/stops/12.
        return Uri.withAppendedPath(baseUri, "directions/stops/" + stopId);
    }

    /**
     * This overload takes no id and addresses the whole directions collection.
     */
    public static final Uri getDirectionUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "directions");
    }

    public static final Uri getStopUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "stops");
    }

    public static final Uri getPointUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "points");
    }

    public static final  Uri getSavedItemsUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "saved_items");
    }

    public static final Uri getPathUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "paths");
    }
}
