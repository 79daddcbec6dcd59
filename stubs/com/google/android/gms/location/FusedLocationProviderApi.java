// Stand-in for Google Play services' FusedLocationProviderApi: mock locations move the stand-in device.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Mock locations: with mock mode on, setMockLocation moves the device, which fires the geofences
 * that it enters or leaves.
 */
public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public PendingResult<Status> setMockMode(GoogleApiClient client, boolean isMockMode) {
        if (!client.isConnected()) {
            return StandInLocationDevice.notConnected();
        }
        // No permission check here; the real call needs the app to be allowed to mock locations
        // and otherwise fails.
        StandInLocationDevice.setMockMode(isMockMode);
        return StandInLocationDevice.success();
    }

    /**
     * Moves the device to the location; fails unless mock mode is on.
     */
    public PendingResult<Status> setMockLocation(GoogleApiClient client, Location mockLocation) {
        if (!client.isConnected()) {
            return StandInLocationDevice.notConnected();
        }
        if (!StandInLocationDevice.isMockMode()) {
            return StandInLocationDevice.failure(13, "mock mode is off: call setMockMode(client, true) first");
        }
        StandInLocationDevice.moveTo(client.getContext(), mockLocation);
        return StandInLocationDevice.success();
    }
}
