/*
 * Three static builders, each starting from the caller's base and adding a command parameter and
 * the agency. The overloads differ in how the stop is named: by route and stop tag, by public stop
 * id, or by a list of pairs. Nothing is percent-encoded, the | separator included.
 */
package com.dorlavex.transitcore.webservice;

import java.util.List;

/**
 * Builds the feed's request URLs on a given base URL. Tags are appended exactly as given.
 */
public class RestUrlHelper {

    /**
     * Predictions of one route at one stop: base?command=predictions&a=agency&r=route&s=stop.
     */
    public static String getRestUrlForPredictions(String stopTag, String routeTag, String agencyTag, String base) {
        return base + "?command=predictions&a=" + agencyTag + "&r=" + routeTag + "&s=" + stopTag;
    }

    /**
     * Predictions of every route at a stop, by its public stop id.
     */
    public static String getRestUrlForPredictions(String stopId, String agencyTag, String base) {
        return base + "?command=predictions&a=" + agencyTag + "&stopId=" + stopId;
    }

    /**
     * Predictions for several route and stop pairs, one "stops=route|stop" parameter a pair.
     */
    public static String getRestUrlForPredictionsMultipleStops(List<String> routeTags, List<String> stopTags,
            String agencyTag, String base) {
        StringBuilder url = new StringBuilder(base).append("?command=predictionsForMultiStops&a=").append(agencyTag);
        // Pairs are taken by index, and only as many as the shorter list holds: two routes and one
        // stop give one stops parameter, and an empty list gives none.
        int count = Math.min(routeTags.size(), stopTags.size());
        for (int i = 0; i < count; i++) {
            // Example: routes [green, gold] and stops [jc_no, ab_ea] give
            // &stops=green|jc_no&stops=gold|ab_ea.
            url.append("&stops=").append(routeTags.get(i)).append("|").append(stopTags.get(i));
        }
        return url.toString();
    }
}
