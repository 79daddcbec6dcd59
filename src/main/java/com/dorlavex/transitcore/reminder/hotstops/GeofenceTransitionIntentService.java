/*
 * An IntentService, so onHandleIntent runs on its worker thread once for each fence intent. Only
 * enter transitions lead anywhere; exits and any other transition are dropped without a trace.
 */
package com.dorlavex.transitcore.reminder.hotstops;

import android.app.IntentService;
import android.content.Intent;

import com.dorlavex.transitcore.activities.AlarmActivity;
import com.dorlavex.transitcore.utilities.L;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

/**
 * Receives the hotstops' geofence transitions. Entering a hotstop's fence starts the alarm, with
 * the request ids of the triggering fences, which are the stops' tags.
 */
public class GeofenceTransitionIntentService extends IntentService {

	public GeofenceTransitionIntentService() {
		super("GeofenceTransitionIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		L.log();
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		// A null event or one with an error ends handling with nothing started.
		if (event == null || event.hasError()) {
			L.log("geofencing event with an error");
			return;
		}
		if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
			List<Geofence> geofences = event.getTriggeringGeofences();
			// One event can carry several triggering fences, so all their request ids go to the
			// alarm, in the event's order.
			String[] ids = new String[geofences.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = geofences.get(i).getRequestId();
			}
			Intent alarmIntent = new Intent(this, AlarmActivity.class);
			alarmIntent.putExtra("triggered_hotstop_ids", ids);
			// A service has no task of its own, so starting an activity from it needs NEW_TASK.
			alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(alarmIntent);
		}
	}
}
