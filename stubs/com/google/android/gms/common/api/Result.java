// Stand-in for Google Play services' Result: what a PendingResult delivers.
package com.google.android.gms.common.api;

/**
 * The result of an API call.
 */
public interface Result {
}
