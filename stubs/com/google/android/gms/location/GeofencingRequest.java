// Stand-in for Google Play services' GeofencingRequest: the fences to add and the initial trigger.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The geofences to add in one GeofencingApi.addGeofences call.
 */
public final class GeofencingRequest {

    /** Fire ENTER at once for a fence that the device is already in when it is added. */
    public static final int INITIAL_TRIGGER_ENTER = 1;

    private final List<Geofence> mGeofences;
    private final int mInitialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        mGeofences = Collections.unmodifiableList(new ArrayList<Geofence>(geofences));
        mInitialTrigger = initialTrigger;
    }

    public List<Geofence> getGeofences() {
        return mGeofences;
    }

    public int getInitialTrigger() {
        return mInitialTrigger;
    }

    /**
     * Builds a request. The initial trigger is INITIAL_TRIGGER_ENTER.
     */
    public static final class Builder {
        private final List<Geofence> mGeofences = new ArrayList<Geofence>();
        private int mInitialTrigger = INITIAL_TRIGGER_ENTER;

        public Builder addGeofence(Geofence geofence) {
            if (geofence == null) {
                throw new IllegalArgumentException("geofence can't be null.");
            }
            mGeofences.add(geofence);
            return this;
        }

        /** An empty request is allowed; adding it registers nothing. */
        public GeofencingRequest build() {
            // An empty request builds here, while Google Play services' build() throws
            // IllegalArgumentException when no geofence was added.
            return new GeofencingRequest(mGeofences, mInitialTrigger);
        }
    }
}
