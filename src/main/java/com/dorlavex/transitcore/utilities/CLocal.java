/*
 * Central constants; Settings gathers the key names under which the reminder, agency, ringtone and
 * map-type choices are saved, so every reader and writer uses the same strings.
 */
package com.dorlavex.transitcore.utilities;

public class CLocal {

    /**
     * All the static strings of SharedPreference keys
     */
    public final static class Settings {
        public final static String NOTIFY_REMINDER = "notify_reminder";
        public final static String DEFAULT_AGENCY = "default_agency";
        public final static String DEFAULT_RINGTONE = "default_ring_tone";
        public final static String DEFAULT_MAP_TYPE = "default_map_type";
    }
}
