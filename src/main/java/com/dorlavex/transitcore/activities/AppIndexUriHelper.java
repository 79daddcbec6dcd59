/*
 * Builds deep-link addresses for route and stop detail screens. There are two forms: an
 * android-app URI under this app's package, and a plain web URL with the same path. Route paths
 * have the pattern a/agency/r/route/d/direction/s/stop. Null agency tags become empty, and null or
 * empty route, direction and stop tags become "0".
 */
package com.dorlavex.transitcore.activities;

import android.content.Context;
import android.net.Uri;

import com.dorlavex.transitcore.utilities.L;

import java.io.UnsupportedEncodingException;

public class AppIndexUriHelper {
	public static Uri getAppUriForRouteDetail(String agencyTag, String routeTag, String directionTag, String stopTag, Context context) {
        L.log();
        // For example, agency "sf", route "", direction null and stop "12" give
        // "a/sf/r/0/d/0/s/12"; a null agency gives "a//r/..." instead.
        String relPath = "a/"
                + ((agencyTag == null) ? "" : agencyTag)
                + "/r/"
                + ((routeTag == null || routeTag.isEmpty()) ? "0" : routeTag)
                + "/d/"
                + ((directionTag == null || directionTag.isEmpty()) ? "0" : directionTag)
                + "/s/"
                + ((stopTag == null || stopTag.isEmpty()) ? "0" : stopTag);
        String appUrl = "android-app://" + context.getPackageName() + "/http/transit.example/deeplink/" + relPath;
        L.log(appUrl);
        return Uri.parse(appUrl);
	}

    public static Uri getAppUriForStopDetail(String agencyTag, String stopTag, Context context) {
        L.log();
        // Neither tag is defaulted here, so a null agency or stop appears as the text "null" in
        // the path.
        String relPath = "/a/" + agencyTag + "/s/" + stopTag;
        String appUrl = "android-app://" + context.getPackageName() + "/http/transit.example/deeplink/" + relPath;
        L.log(appUrl);
        return Uri.parse(appUrl);
	}

	public static String getUrlForRouteDetail(String agencyTag, String routeTag, String directionTag, String stopTag, Context context) throws UnsupportedEncodingException {
        L.log();
        String relPath = "a/"
                + ((agencyTag == null) ? "" : agencyTag)
                + "/r/"
                + ((routeTag == null || routeTag.isEmpty()) ? "0" : routeTag)
                + "/d/"
                + ((directionTag == null || directionTag.isEmpty()) ? "0" : directionTag)
                + "/s/"
                + ((stopTag == null || stopTag.isEmpty()) ? "0" : stopTag);
        String appUrl = "http://transit.example/deeplink/" + relPath;
        L.log(appUrl);
        return appUrl;
	}

    public static String getUrlForStopDetail(String agencyTag, String stopTag, Context context) throws UnsupportedEncodingException {
        L.log();
        // Same defaults as the route form: stop "12" with a null agency gives "a//s/12", and an
        // empty stop becomes "0".
        String relPath = "a/"
                + ((agencyTag == null) ? "" : agencyTag)
                + "/s/"
                + ((stopTag == null || stopTag.isEmpty()) ? "0" : stopTag);
        String appUrl = "http://transit.example/deeplink/" + relPath;
        L.log(appUrl);
        return appUrl;
    }
}
