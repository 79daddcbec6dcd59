// Stand-in for the device's location and geofencing service behind Google Play services: keeps fences in memory.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide fence store (like the system service it stands in for) and the mock location.
 * A location that enters a fence with the ENTER transition sends the fence's PendingIntent; leaving
 * the fence resets it (and sends EXIT when the fence watches EXIT).
 */
final class StandInLocationDevice {

    private static final class Entry {
        final CircularGeofence fence;
        final PendingIntent pendingIntent;
        final long expiresAt;
        boolean inside;

        Entry(CircularGeofence fence, PendingIntent pendingIntent, long expiresAt) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.expiresAt = expiresAt;
        }
    }

    private static final List<Entry> sEntries = new ArrayList<Entry>();
    private static Location sLastLocation;
    private static boolean sMockMode;

    private StandInLocationDevice() {
    }

    static PendingResult<Status> success() {
        return new PendingResult<Status>(new Status(0));
    }

    static PendingResult<Status> failure(int statusCode, String message) {
        return new PendingResult<Status>(new Status(statusCode, message));
    }

    static PendingResult<Status> notConnected() {
        return failure(17, "GoogleApiClient is not connected");
    }

    /**
     * Keeps the request's fences (replacing fences with the same request id). A fence that the last
     * location is already in counts as entered, and fires ENTER at once if the request's initial
     * trigger asks for it.
     */
    static void add(Context context, GeofencingRequest request, PendingIntent pendingIntent) {
        List<Entry> entered = new ArrayList<Entry>();
        Location lastLocation;
        synchronized (StandInLocationDevice.class) {
            lastLocation = sLastLocation;
            long now = SystemClock.elapsedRealtime();
            // No limit is kept on how many fences are stored, while Google Play services allows at
            // most 100 active geofences per app and fails further adds with
            // GEOFENCE_TOO_MANY_GEOFENCES.
            for (Geofence geofence : request.getGeofences()) {
                CircularGeofence fence = (CircularGeofence) geofence;
                removeIds(Collections.singletonList(fence.requestId));
                long expiresAt = fence.expirationDuration < 0 ? Long.MAX_VALUE : now + fence.expirationDuration;
                Entry entry = new Entry(fence, pendingIntent, expiresAt);
                if (lastLocation != null && fence.contains(lastLocation)) {
                    entry.inside = true;
                    if ((request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                        entered.add(entry);
                    }
                }
                sEntries.add(entry);
            }
        }
        send(context, entered, Geofence.GEOFENCE_TRANSITION_ENTER, lastLocation);
    }

    static synchronized void removeIds(List<String> requestIds) {
        Iterator<Entry> it = sEntries.iterator();
        while (it.hasNext()) {
            if (requestIds.contains(it.next().fence.requestId)) {
                it.remove();
            }
        }
    }

    static synchronized List<String> registeredRequestIds() {
        dropExpired();
        List<String> ids = new ArrayList<String>();
        for (Entry entry : sEntries) {
            ids.add(entry.fence.requestId);
        }
        return ids;
    }

    static synchronized void setMockMode(boolean mockMode) {
        sMockMode = mockMode;
    }

    static synchronized boolean isMockMode() {
        return sMockMode;
    }

    /**
     * The device moves to the location: sends ENTER for the fences entered and EXIT for the fences
     * left, to each fence's PendingIntent.
     */
    static void moveTo(Context context, Location location) {
        List<Entry> entered = new ArrayList<Entry>();
        List<Entry> exited = new ArrayList<Entry>();
        synchronized (StandInLocationDevice.class) {
            sLastLocation = new Location(location);
            dropExpired();
            for (Entry entry : sEntries) {
                // Only ENTER and EXIT are worked out here, so a fence that watches DWELL never
                // gets a DWELL transition, while Google Play services sends one after the fence's
                // loitering delay.
                boolean inside = entry.fence.contains(location);
                if (inside && !entry.inside) {
                    entered.add(entry);
                } else if (!inside && entry.inside) {
                    exited.add(entry);
                }
                entry.inside = inside;
            }
        }
        send(context, entered, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        send(context, exited, Geofence.GEOFENCE_TRANSITION_EXIT, location);
    }

    static synchronized void reset() {
        sEntries.clear();
        sLastLocation = null;
        sMockMode = false;
    }

    private static void dropExpired() {
        long now = SystemClock.elapsedRealtime();
        Iterator<Entry> it = sEntries.iterator();
        while (it.hasNext()) {
            if (it.next().expiresAt <= now) {
                it.remove();
            }
        }
    }

    /**
     * Sends one intent per PendingIntent for the entries that watch the transition, with the
     * extras that GeofencingEvent.fromIntent reads.
     */
    private static void send(Context context, List<Entry> entries, int transition, Location location) {
        Map<PendingIntent, List<String>> byIntent = new LinkedHashMap<PendingIntent, List<String>>();
        for (Entry entry : entries) {
            if ((entry.fence.transitionTypes & transition) == 0) {
                continue;
            }
            List<String> ids = byIntent.get(entry.pendingIntent);
            if (ids == null) {
                ids = new ArrayList<String>();
                byIntent.put(entry.pendingIntent, ids);
            }
            ids.add(entry.fence.requestId);
        }
        for (Map.Entry<PendingIntent, List<String>> e : byIntent.entrySet()) {
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            fillIn.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, e.getValue().toArray(new String[0]));
            if (location != null) {
                fillIn.putExtra(GeofencingEvent.EXTRA_LOCATION, new Location(location));
            }
            try {
                e.getKey().send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException ex) {
                // A cancelled intent can't be told any more: its fences go, as on a device.
                removeIds(e.getValue());
            }
        }
    }
}
