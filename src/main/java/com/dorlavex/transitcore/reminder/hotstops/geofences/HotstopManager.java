/*
 * Keeps a set of hotstops registered as Play Services geofences and mirrored in shared
 * preferences, through one shared instance. addHotstop and removeHotstop read the unexpired stored
 * hotstops, then call clearHotstops to unregister every stored geofence, then pass the adjusted
 * list to addHotstops to register it again. Each step is asynchronous: the remove result deletes
 * the stored hotstops, and a successful add merges the registered ones back into storage. Both
 * results send the same local broadcast so listeners can refresh. No other state is kept here,
 * since the stored list lives in shared preferences.
 */
package com.dorlavex.transitcore.reminder.hotstops.geofences;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.dorlavex.transitcore.models.Hotstop;
import com.dorlavex.transitcore.reminder.hotstops.GeofenceTransitionIntentService;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HotstopManager {

    /**
     * Created on the first getInstance call and reused afterwards; the object holds no fields of
     * its own besides this reference.
     */
    private static HotstopManager instance;

    public static HotstopManager getInstance() {
        L.log();
        if (instance == null) {
            instance = new HotstopManager();
        }
        return instance;
    }

    /**
     * Only to be called from the add/remove methods here
     */
    private void addHotstops(final Context context, final List<Hotstop> hotstops, final GoogleApiClient googleApiClient) {
        L.log();

        // An empty list registers nothing and skips the preference write and the broadcast.
        if (hotstops.size() == 0) {
            L.log("no hotstops to add .. returning");
            return;
        }

        final GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        for (Hotstop hotstop : hotstops) {
            final String geofenceId = hotstop.getGeofenceId();
            // Such hotstops are left out of the request, but the success callback still stores
            // them along with the rest of the list.
            if (geofenceId == null || geofenceId.length() == 0) {
                continue;
            }

            // Fires only on entry. Expires at the hotstop's expiry time, 3 hours after its
            // creation, the same cutoff getUnExpiredHotstops uses. The radius is 315 meters.
            final Geofence geofence = new Geofence.Builder()
                    // Set the request ID of the geofence. This is a string to identify this
                    // geofence.
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .setExpirationDuration(hotstop.getExpiryDateMillis() - System.currentTimeMillis())
                    .setRequestId(geofenceId)
                    .setCircularRegion(
                            hotstop.getStop().mLat,
                            hotstop.getStop().mLon,
                            315
                    )
                    .build();

            // The expiration given above is relative to now, so a hotstop due to expire 1,800,000
            // ms from now gets a geofence lasting 30 minutes.
            builder.addGeofence(geofence);
        }

        final GeofencingRequest geofencingRequest = builder.build();
        // The request is empty when every hotstop lacked an id; nothing is registered, stored or
        // broadcast in that case.
        if (geofencingRequest.getGeofences().size() == 0) {
            L.log("geofencingRequest size is 0 returning...");
            return;
        }

        final Intent intent = new Intent(context, GeofenceTransitionIntentService.class);
        // The fixed request code with FLAG_UPDATE_CURRENT makes every registration share one
        // PendingIntent, so transitions for all geofences reach GeofenceTransitionIntentService.
        final PendingIntent pendingIntent = PendingIntent.getService(context, 5215754, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only logs; the registration below is attempted anyway.
        if (!googleApiClient.isConnected()) {
            L.log("googleApiClient is NOT connected.");
        }

        final PendingResult<Status> pendingResult = LocationServices.GeofencingApi
                .addGeofences(googleApiClient, geofencingRequest, pendingIntent);

        // Waits up to 3 seconds for the result; on failure or timeout nothing is stored and no
        // broadcast is sent.
        pendingResult.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status result) {
                if (result.isSuccess()) {
                    final List<Hotstop> sharedHotstopList = SharedPreferenceHelper.getHotstops(context);
                    for (Hotstop h : hotstops) {
                        // Duplicates are judged by Hotstop.equals, so a hotstop already stored is
                        // not appended a second time.
                        if (!sharedHotstopList.contains(h)) {
                            sharedHotstopList.add(h);
                        }
                    }
                    SharedPreferenceHelper.setHotstops(context, sharedHotstopList);
                    sendBroadcastGeofenceUpdated(context);
                }
            }
        }, 3L, TimeUnit.SECONDS);
    }

    /**
     * Sent in-process through LocalBroadcastManager, so receivers must register there for this
     * exact action string.
     */
    private void sendBroadcastGeofenceUpdated(Context context) {
        L.log();

        Intent intent = new Intent();
        intent.setAction("ASZXVL GEOFENCE ADDED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Return the list of hotstops which have not expired yet.
     */
    public List<Hotstop> getUnExpiredHotstops(Context context) {
        L.log();
        final List<Hotstop> hsList = SharedPreferenceHelper.getHotstops(context);
        final List<Hotstop> unexpiredHotstops = new ArrayList<Hotstop>();
        for (Hotstop ht : hsList) {
            // Keeps hotstops created less than 10,800,000 ms (3 hours) ago: one made 2 h 59 min
            // ago stays, one made exactly 3 h ago is dropped. The result is a new list, so callers
            // can add to or remove from it without touching storage.
            if (System.currentTimeMillis() - ht.getCreated() < 10800000L) {
                unexpiredHotstops.add(ht);
            }
        }
        return unexpiredHotstops;
    }

    /**
     * The only hotstop add method we should call.
     * We add the new hotstop instance to the currently active list (removing also the expired ones).
     */
    public void addHotstop(Context context, Hotstop hotstop, GoogleApiClient googleApiClient) {
        L.log();

        // Read before clearing, because the clear step deletes the stored hotstops once its remove
        // result arrives.
        final List<Hotstop> unexpiredHotstops = getUnExpiredHotstops(context);

        // Unregisters every stored hotstop, expired ones included; only the unexpired list is
        // registered again, which is how expired ones get dropped.
        clearHotstops(context, googleApiClient);

        // The new hotstop goes after the survivors, so the re-registered set is the unexpired
        // hotstops plus this one.
        unexpiredHotstops.add(hotstop);
        addHotstops(context, unexpiredHotstops, googleApiClient);
    }

    /**
     * Remove the given hotstop.
     * Make sure to clear ALL the hotstops and readd whichever NOT expired and those which arent this one.
     */
    public void removeHotstop(final Context context, final Hotstop hotstop, final GoogleApiClient googleApiClient) {
        L.log();

        final List<Hotstop> unexpiredHotstops = getUnExpiredHotstops(context);

        clearHotstops(context, googleApiClient);

        final Iterator<Hotstop> hsIter = unexpiredHotstops.iterator();
        while (hsIter.hasNext()) {
            final Hotstop h = hsIter.next();
            // Uses equals, so every matching entry is removed; if none matches, the unexpired set
            // is simply registered again unchanged.
            if (h.equals(hotstop)) {
                hsIter.remove();
            }
        }

        // If this was the last hotstop the list is empty and addHotstops returns early, leaving
        // nothing registered.
        addHotstops(context, unexpiredHotstops, googleApiClient);
    }

    /**
     * Only to be called from clearHotstops(). Removes all hotstops in the list.
     */
    private void removeHotstops(final Context context, final List<Hotstop> hotstops, final GoogleApiClient googleApiClient) {
        L.log(hotstops.size());

        if (hotstops.size() == 0) {
            L.log("no hotstops to remove..returning");
            return;
        }

        final List<String> geofenceIds = new ArrayList<String>();
        for (final Hotstop hotstop : hotstops) {
            final String geofenceId = hotstop.getGeofenceId();
            geofenceIds.add(geofenceId);
        }

        final PendingResult<Status> pendingResult = LocationServices.GeofencingApi.removeGeofences(googleApiClient, geofenceIds);
        // The callback deletes the given hotstops from storage and broadcasts whatever the status
        // is, including failure or the 3-second timeout.
        pendingResult.setResultCallback(new ResultCallback<Status>() {
                                            @Override
                                            public void onResult(Status result) {
                                                SharedPreferenceHelper.deleteHotstops(context, hotstops);
                                                sendBroadcastGeofenceUpdated(context);
                                            }
                                        }
                , 3L, TimeUnit.SECONDS);
    }

    /**
     * Removes all the stored hotstops.
     */
    private void clearHotstops(final Context context, final GoogleApiClient googleApiClient) {
        L.log();
        // The full stored list, expired hotstops included, so every geofence known to storage is
        // unregistered.
        final List<Hotstop> hotstops = SharedPreferenceHelper.getHotstops(context);
        removeHotstops(context, hotstops, googleApiClient);
    }

    /**
     * Just get a list of ALL hotstops in the repository.
     */
    public List<Hotstop> getHotstops(final Context context) {
        L.log();
        final List<Hotstop> hotstopList = new ArrayList<Hotstop>();
        // Returns the stored list unfiltered, expired hotstops included; getUnExpiredHotstops
        // gives the active ones.
        return SharedPreferenceHelper.getHotstops(context);
    }

    public static String getApproxHotstopExpiryTimeLeft(long expiryDateMillis) {
        int timeLeft = (int) (expiryDateMillis - System.currentTimeMillis());
        // A time that is already past or exactly now reads as "now".
        if (timeLeft <= 0) {
            return "now";
        }
        int secLeft = timeLeft / 1000;

        if (secLeft < 60) {
            return secLeft + " sec";
        }

        int minLeft = secLeft / 60;
        if (minLeft < 60) {
            return minLeft + " min";
        }

        int hrLeft = minLeft / 60;
        // Hours are truncated and then one is added: 5,400,000 ms gives 90 min, then 1 hr, then "2
        // hr"; 7,200,000 ms gives "3 hr".
        return (hrLeft + 1) + " hr";
    }
}
