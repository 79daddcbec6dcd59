// Stand-in for Google Play services' GeofencingApi: registers fences with the in-memory stand-in device.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * Adds and removes geofences. The fences are kept process-wide; a connected client is needed.
 */
public final class GeofencingApi {

    GeofencingApi() {
    }

    /**
     * Keeps the request's fences with the PendingIntent to send on a transition.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        if (!client.isConnected()) {
            return StandInLocationDevice.notConnected();
        }
        // Kept in memory only, with no location permission check or 100-fence limit, both of which
        // the real API applies.
        StandInLocationDevice.add(client.getContext(), request, pendingIntent);
        return StandInLocationDevice.success();
    }

    /**
     * Drops the fences with these request ids.
     */
    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        if (!client.isConnected()) {
            return StandInLocationDevice.notConnected();
        }
        StandInLocationDevice.removeIds(requestIds);
        return StandInLocationDevice.success();
    }

    /** Test hook: the request ids of the fences registered now (expired ones left out). */
    public List<String> getRegisteredRequestIds() {
        return StandInLocationDevice.registeredRequestIds();
    }

    /** Test hook: forgets every fence, the last location and the mock mode. */
    public void resetForTest() {
        StandInLocationDevice.reset();
    }
}
