// Stand-in for Google Play services' AppIndexApi: records the actions started and ended.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the start and end of user actions. The stand-in keeps them process-wide; a connected
 * client is needed.
 */
public final class AppIndexApi {

    private static final List<Action> sStarted = new ArrayList<Action>();
    private static final List<Action> sEnded = new ArrayList<Action>();

    AppIndexApi() {
    }

    public PendingResult<Status> start(GoogleApiClient client, Action action) {
        return record(client, action, sStarted);
    }

    public PendingResult<Status> end(GoogleApiClient client, Action action) {
        return record(client, action, sEnded);
    }

    private static PendingResult<Status> record(GoogleApiClient client, Action action, List<Action> list) {
        if (!client.isConnected()) {
            return new PendingResult<Status>(new Status(17, "GoogleApiClient is not connected"));
        }
        synchronized (AppIndexApi.class) {
            // Only recorded in memory; the real API reports the action to Google's app indexing
            // service.
            list.add(action);
        }
        return new PendingResult<Status>(new Status(0));
    }
}
