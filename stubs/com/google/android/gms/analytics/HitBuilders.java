// Stand-in for Google Play services' analytics HitBuilders: builds hits as parameter maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of analytics hits.
 */
public final class HitBuilders {

    /** The parameter that holds the hit type. */
    public static final String HIT_TYPE = "&t";

    private HitBuilders() {
    }

    /**
     * A screen view hit.
     */
    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put(HIT_TYPE, "screenview");
            return hit;
        }
    }
}
