// Stand-in for Google Play services' GeofencingEvent: reads the transition that the stand-in device sent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * A geofence transition, read from the intent that GeofencingApi's fence store sends.
 */
public final class GeofencingEvent {

    /**
     * These extra names belong to this stub, so an intent sent by real Play services reads here as
     * an event with no error, no transition and no fences.
     */
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.stub.ERROR_CODE";
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.stub.TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stub.REQUEST_IDS";
    static final String EXTRA_LOCATION = "com.google.android.gms.location.stub.LOCATION";

    private final int mErrorCode;
    private final int mTransition;
    private final List<Geofence> mTriggeringGeofences;
    private final Location mTriggeringLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences, Location location) {
        mErrorCode = errorCode;
        mTransition = transition;
        mTriggeringGeofences = geofences;
        mTriggeringLocation = location;
    }

    /**
     * The event carried by the intent, or null for a null intent.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<Geofence> geofences = null;
        String[] requestIds = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            geofences = new ArrayList<Geofence>();
            for (final String requestId : requestIds) {
                geofences.add(new Geofence() {
                    @Override
                    public String getRequestId() {
                        return requestId;
                    }

                    @Override
                    public String toString() {
                        return "Geofence{" + requestId + "}";
                    }
                });
            }
        }
        Location location = intent.getParcelableExtra(EXTRA_LOCATION);
        return new GeofencingEvent(errorCode, transition, geofences, location);
    }

    public boolean hasError() {
        return mErrorCode != -1;
    }

    /** GEOFENCE_TRANSITION_ENTER or EXIT, or -1 when the intent holds no transition. */
    public int getGeofenceTransition() {
        return mTransition;
    }

    /** The fences that triggered (only their request ids), or null when the intent holds none. */
    public List<Geofence> getTriggeringGeofences() {
        return mTriggeringGeofences;
    }
}
