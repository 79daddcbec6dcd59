// Stand-in for Google Play services' Result: what a PendingResult delivers.
package com.google.android.gms.common.api;

/**
 * The result of an API call; it always carries a status.
 */
public interface Result {
    Status getStatus();
}
