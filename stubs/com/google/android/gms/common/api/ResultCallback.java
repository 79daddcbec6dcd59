// Stand-in for Google Play services' ResultCallback: receives the result of a PendingResult.
package com.google.android.gms.common.api;

/**
 * Called with the result of an API call.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
