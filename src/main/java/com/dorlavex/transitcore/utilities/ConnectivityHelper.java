/*
 * Static helpers that check whether location, GPS, Wifi and the network are available, and open
 * the matching system settings screens. isLocationOn chains three checks: the location mode on API
 * 19 and up, then the string of allowed providers, and last the GPS or Wifi state. A later check
 * runs only when the earlier one is not available or throws. showGpsWifiDialog offers the location
 * settings screen through a dialog.
 */
package com.dorlavex.transitcore.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorlavex.transitcore.R;

@SuppressWarnings("deprecation")
public class ConnectivityHelper {

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();

        // A Wifi radio that is still turning on already counts as enabled.
        return (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING);
    }

    public static void openWifiSetting(Context context) {
        // Navigate the user to Wifi settings
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }

    public static void openLocationSourceSetting(Context context) {
        // Navigate the user to location source settings
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getLocationSetting(Context context) throws Exception{
        L.log();
        // Settings.Secure.getInt throws SettingNotFoundException when the mode is not stored,
        // which isLocationOn catches before falling back.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
    }

    public static String getLocationSettingOlderMethod(Context context) throws Settings.SettingNotFoundException {
        L.log();
        // Returns the allowed providers as a comma-separated list, which is empty or null when
        // none is allowed.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    }

    public static boolean getLocationSettingLastResort(Context context) {
        L.log();
        return isGpsEnabled(context) || isWifiEnabled(context);
    }

    /**
     * In lower API levels, or if we can't read the location mode, the allowed providers decide; only
     * if those can't be read either, location counts as on when GPS or Wifi is on.
     */
    public static boolean isLocationOn(Context context) {
        boolean locationOn = false;
        L.log();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Any mode other than off, such as battery saving, counts as location on.
                if (getLocationSetting(context) == Settings.Secure.LOCATION_MODE_OFF) {
                    return false;
                }
                else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // In case of lower API values and in case the above failed
        try {
            String locationProvidersAllowed = getLocationSettingOlderMethod(context);

            // A value such as "gps,network" turns location on; an empty or null value leaves it
            // off.
            if (!TextUtils.isEmpty(locationProvidersAllowed)) {
                locationOn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only when reading the allowed providers throws; GPS or Wifi being on then
            // decides.
            locationOn = getLocationSettingLastResort(context);
        }

        return locationOn;
    }

    public static boolean hasConnection(Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network; a connection that is
        // still being set up counts as available.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    public static void showGpsWifiDialog(final Activity activity) {

        // The negative button only dismisses the dialog; the positive one opens the location
        // source settings from the given activity.
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity).setTitle(
                R.string.location_service_disabled).setMessage(R.string.turn_on_location_access_msg)
                .setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLocationSourceSetting(activity);
                    }
                });

        alertBuilder.create().show();
    }
}
