// Stand-in for Google Play services' PendingResult: the stand-in APIs answer at once, so it holds its result.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * The result of an API call. The stand-in APIs finish their work before returning, so the result is
 * already known and the callback is called directly.
 */
public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    /**
     * Calls the callback with the result; the result is already there, so the timeout never runs out.
     */
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        // Called at once, with time and unit ignored; the real one calls back later.
        callback.onResult(mResult);
    }
}
