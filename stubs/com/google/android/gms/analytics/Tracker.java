// Stand-in for Google Play services' analytics Tracker: records the hits instead of sending them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends hits for one tracking id; the stand-in keeps them in memory.
 */
public class Tracker {

    /** The parameter that holds the screen name. */
    public static final String SCREEN_NAME = "&cd";
    /** The parameter that holds the tracking id. */
    public static final String TRACKING_ID = "&tid";

    private final String mTrackingId;
    private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();
    private String mScreenName;
    private boolean mAdvertisingIdCollection;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Records the hit with the current screen name ("&cd") and the tracking id ("&tid").
     */
    public synchronized void send(Map<String, String> params) {
        // Kept in memory only; the real Tracker dispatches hits to the Google Analytics servers.
        Map<String, String> hit = new HashMap<String, String>(params);
        if (mScreenName != null && !hit.containsKey(SCREEN_NAME)) {
            hit.put(SCREEN_NAME, mScreenName);
        }
        hit.put(TRACKING_ID, mTrackingId);
        mSentHits.add(Collections.unmodifiableMap(hit));
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        // Only stored and never added to recorded hits; the real tracker then collects the
        // advertising id.
        mAdvertisingIdCollection = enabled;
    }

    /** Test hook: the hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(mSentHits);
    }
}
