// Stand-in for Google Play services' GooglePlayServicesUtil: the services are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Availability check of Google Play services.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * The stand-in services are part of the app, so they are always available.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        // The context is ignored; the real check inspects the installed Play services app and can
        // return other codes.
        return ConnectionResult.SUCCESS;
    }

    /**
     * A plain dialog that names the error, or null for SUCCESS.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services is not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
