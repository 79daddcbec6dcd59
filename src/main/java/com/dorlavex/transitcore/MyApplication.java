/*
 * Application subclass that holds app-wide state: lazily built Google Analytics trackers and a
 * cached in-app purchase status. getTracker creates each tracker on first request and keeps it in
 * a map for reuse. The send methods set a screen name, taken from the caller's TagListener, on one
 * or two trackers and send a view hit. onCreate initialises in-app billing config and marks the
 * purchase status unknown, and getPurchaseStatus uses that cached value to decide whether an
 * inventory check is needed.
 */
package com.dorlavex.transitcore;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.openiab.InAppConfig;
import com.dorlavex.transitcore.openiab.OnCheckInventoryListener;
import com.dorlavex.transitcore.openiab.PurchaseManager;
import com.dorlavex.transitcore.utilities.L;

import java.util.HashMap;

public class MyApplication extends Application {
    public static final String TAG = "MyApplication";

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
    }

    /**
     * One tracker per TrackerName; it is filled on demand by getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so that two threads asking for the same tracker at once cannot both build it
     * and put it in the map.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        L.log();
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            // Advertising-ID collection is switched on once, when the tracker is created, not on
            // every hit.
            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Sends screen names for ga tracking to the given tracker and the global tracker.
     */
    public void sendTrackers(TrackerName trackerName, TagListener tagListener) {
        L.log();
        if (tagListener != null) {
            Tracker t1 = getTracker(trackerName);
            if (t1 != null) {
                t1.setScreenName(tagListener.onGetTag());
                t1.send(new HitBuilders.AppViewBuilder().build());
            }
            // Passing GLOBAL_TRACKER as trackerName makes this second block send another hit to
            // the same tracker.
            Tracker t2 = getTracker(TrackerName.GLOBAL_TRACKER);
            if (t2 != null) {
                t2.setScreenName(tagListener.onGetTag());
                t2.send(new HitBuilders.AppViewBuilder().build());
            }
        }
    }

    /**
     * Sends screen names for ga tracking
     */
    public void sendTracker(TrackerName trackerName, TagListener tagListener) {
        if (tagListener != null) {
            Tracker t1 = getTracker(trackerName);
            if (t1 != null) {
                t1.setScreenName(tagListener.onGetTag());
                t1.send(new HitBuilders.AppViewBuilder().build());
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.log();
        InAppConfig.init(getApplicationContext());
        purchaseStatus = PurchaseManager.PurchaseStatus.UNKNOWN;
    }

    /**
     * Only setPurchaseStatus and onCreate write this; getPurchaseStatus does not store what the
     * inventory check reports.
     */
    PurchaseManager.PurchaseStatus purchaseStatus;

    public void setPurchaseStatus(PurchaseManager.PurchaseStatus status) {
        L.log();
        this.purchaseStatus = status;
    }

    /**
     * Gets the purchase status. If not known to be owned, checks the inventory.
     */
    public void getPurchaseStatus(final Activity activity, OnCheckInventoryListener checkInventoryListener) {
        L.log();
        // Only a cached OWNED skips the inventory lookup. UNKNOWN, or any other status, always
        // goes to PurchaseManager, and its result reaches the listener.
        if (this.purchaseStatus == PurchaseManager.PurchaseStatus.OWNED) {
            checkInventoryListener.isInInventory(PurchaseManager.PurchaseStatus.OWNED);
        } else {
            PurchaseManager.getInstance(activity).checkInInventory("sku_remove_ads", checkInventoryListener);
        }
    }
}
