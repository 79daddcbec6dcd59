/*
 * Stores app flags, settings and small collections in the default SharedPreferences, each under
 * its own fixed string key. Single values such as the first-run flag, rating flag, last database
 * version and keyboard style are read with a fallback default and written with commit. Saved
 * items, recent items and hotstops are kept as JSON strings. Each method that changes one of these
 * lists reads the whole list, edits it in memory and writes the whole list back. The widget map is
 * stored with Gson as a JSON object keyed by widget id.
 */
package com.dorlavex.transitcore.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorlavex.transitcore.activities.BaseMainActivity;
import com.dorlavex.transitcore.models.Hotstop;
import com.dorlavex.transitcore.models.RecentItem;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.models.Stop;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

public class SharedPreferenceHelper {
    /**
     * Returns true until setAppRunFirstTime stores false, because a missing key falls back to
     * true.
     */
    public static boolean isAppRunFirstTimeAfterInstall(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("is_app_run_first_time_after_install", true);
    }

    public static void setAppRunFirstTime(Context context, boolean isAppRunFirstTime) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_app_run_first_time_after_install", isAppRunFirstTime);
        // commit writes to disk before returning, so the flag is stored even if the process ends
        // right after.
        editor.commit();
    }

    /**
     * Compares the installed versionCode with the one stored on the previous call, then records
     * the current one. Only the first call after an install or upgrade returns true: stored 12 and
     * installed 13 gives true and stores 13, and the next call gives false. On a fresh install the
     * default -1 is below the versionCode, so the first call returns true.
     */
    public static boolean isNewlyInstalledVersion(Context context) throws PackageManager.NameNotFoundException {
        boolean isNewlyInstalledVersion = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int lastKnownVersionCode = prefs.getInt("app_version_compare_this_to_know_if_first_time_launch", -1);

        PackageInfo pInfo;

        // If the package lookup throws NameNotFoundException, nothing has been stored yet, so the
        // stored version stays as it was.
        pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        if (pInfo.versionCode > lastKnownVersionCode) {
            isNewlyInstalledVersion = true;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("app_version_compare_this_to_know_if_first_time_launch", pInfo.versionCode);
        editor.commit();

        return isNewlyInstalledVersion;
    }

    public static boolean hasRatedApp(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("has ever rated the app", false);
    }

    public static void setHasRatedApp(Context context, boolean hasRated) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("has ever rated the app", hasRated);

        editor.commit();
    }

    /**
     * Returns 0 when no database version has been recorded yet.
     */
    public static int getLastKnownDbVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("LAST KNOWN DB VERSION", 0);
    }

    public static void setLastKnownDbVersion(Context context, int dbVersion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("LAST KNOWN DB VERSION", dbVersion);
        editor.commit();
    }

    /**
     * Removal uses SavedItem.equals, and List.remove drops only the first match. If nothing
     * matches, the list is written back unchanged.
     */
    public static void deleteFavorites(Context context, SavedItem favorite) {
        List<SavedItem> favoriteItems = SharedPreferenceHelper.getSavedItems(context);

        favoriteItems.remove(favorite);

        setSavedItems(context, favoriteItems);
    }

    /**
     * Works as an upsert. Stored items equal to the new one are removed and the new one is
     * appended, so saving an item again replaces its fields and moves it to the end.
     */
    public static void putFavorites(Context context, SavedItem newFavoriteItem) {
        List<SavedItem> savedItems = SharedPreferenceHelper.getSavedItems(context);
        L.log("savedItem size" + savedItems.size());

        Iterator<SavedItem> iterator = savedItems.iterator();
        while (iterator.hasNext()) {
            SavedItem s = iterator.next();
            if (s.equals(newFavoriteItem)) {
                iterator.remove();
            }
        }

        savedItems.add(newFavoriteItem);

        setSavedItems(context, savedItems);

        L.log("savedItem size after saving:" + getSavedItems(context).size());
    }

    /**
     * Replaces the whole stored JSON. apply updates the in-memory preferences at once and writes
     * to disk later, so the getSavedItems call in putFavorites already sees the new list.
     */
    private static void setSavedItems(Context context, List<SavedItem> savedItems) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        String jsonString = SavedItem.toJsonStringFromList(savedItems);
        L.log("jsonString: " + jsonString);

        editor.putString("saved_items_pref", jsonString);
        editor.apply();
    }

    /**
     * Returns an empty list when the key is absent. A JSONException from bad stored data is
     * printed and swallowed, so the caller gets the empty list instead.
     */
    public static List<SavedItem> getSavedItems(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        List<SavedItem> savedItems = new CopyOnWriteArrayList<>();

        if (preferences.contains("saved_items_pref")) {
            String jsonFormatSavedItemsArray = preferences.getString("saved_items_pref", "");
            L.log("jsonFormatSavedItemsArray:" + jsonFormatSavedItemsArray);

            try {
                savedItems = SavedItem.buildListFromJson(jsonFormatSavedItemsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return savedItems;
    }

    /**
     * Same upsert as putFavorites. setRecentItems then sorts by timestamp, so an item's final
     * position comes from its timestamp, not from being appended last.
     */
    public static void putRecentItem(Context context, RecentItem recentItem) {
        List<RecentItem> recentItems = SharedPreferenceHelper.getRecentItems(context);
        L.log("RecentItem size" + recentItems.size());

        Iterator<RecentItem> iterator = recentItems.iterator();
        while (iterator.hasNext()) {
            RecentItem s = iterator.next();
            if (s.equals(recentItem)) {
                iterator.remove();
            }
        }

        recentItems.add(recentItem);
        setRecentItems(context, recentItems);
        L.log("savedItem size after saving:" + getSavedItems(context).size());
    }

    private static void setRecentItems(Context context, List<RecentItem> recentItems) {
        L.log(recentItems.size());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // A list of zero or one item is already in order.
        if (recentItems.size() > 1) {
            // Newest items first
            Collections.sort(recentItems, new Comparator<RecentItem>() {
                @Override
                public int compare(RecentItem lhs, RecentItem rhs) {
                    // Larger timestamps sort first: for 100 and 200 the result is 200, 100.
                    // Comparing with < avoids the overflow a long subtraction cast to int could
                    // cause. Equal timestamps return 0, and Collections.sort is stable, so their
                    // order is kept.
                    if (lhs == rhs || lhs.mTimestampInMilli == rhs.mTimestampInMilli) {
                        return 0;
                    } else {
                        if (lhs.mTimestampInMilli < rhs.mTimestampInMilli) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                }
            });
        }

        // Only the five most recent items are stored
        String jsonString;
        // With seven items, the five newest (indices 0 to 4 after sorting) are stored and the two
        // oldest are dropped. subList is only a view, so the caller's list still holds seven.
        if (recentItems.size() > 5) {
            List<RecentItem> newList = recentItems.subList(0, 5);
            jsonString = RecentItem.toJsonStringFromList(newList);
        } else {
            jsonString = RecentItem.toJsonStringFromList(recentItems);
        }

        L.log("jsonString: " + jsonString);
        editor.putString("recent_items_pref", jsonString);
        editor.apply();
    }

    /**
     * Mirrors getSavedItems: empty list when the key is absent, and a JSONException is printed and
     * leads to an empty result.
     */
    public static List<RecentItem> getRecentItems(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        List<RecentItem> recentItems = new CopyOnWriteArrayList<>();

        if (preferences.contains("recent_items_pref")) {
            String jsonFormatRecentItemsArray = preferences.getString("recent_items_pref", "");
            L.log("jsonFormatRecentItemsArray:" + jsonFormatRecentItemsArray);

            try {
                recentItems = RecentItem.buildListFromJson(jsonFormatRecentItemsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return recentItems;
    }

    /**
     * Catches Gson's JsonSyntaxException rather than JSONException. Returns an empty list when the
     * key is absent or parsing fails.
     */
    public static List<Hotstop> getHotstops(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        List<Hotstop> hotstops = new CopyOnWriteArrayList<>();

        if (preferences.contains("hotstop_items_pref")) {
            String jsonFormatHotstopsArray = preferences.getString("hotstop_items_pref", "");
            L.log("jsonFormatHotstopsArray:" + jsonFormatHotstopsArray);

            try {
                hotstops = Hotstop.buildListFromJson(jsonFormatHotstopsArray);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        L.log("size:" + hotstops.size());
        return hotstops;
    }


    /**
     * Replaces all stored hotstops with the given list. Uses commit, unlike the apply used for
     * saved and recent items.
     */
    public static void setHotstops(Context context, List<Hotstop> hotstops) {
        L.log("size:" + hotstops.size());

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();

        String jsonString = Hotstop.toJsonFromList(hotstops);
        edit.putString("hotstop_items_pref", jsonString);
        edit.commit();
    }

    /**
     * Keeps only stored hotstops not found in hotstopsToDelete, using Hotstop.equals through
     * contains. Entries to delete that are not stored are ignored.
     */
    public static void deleteHotstops(Context context, List<Hotstop> hotstopsToDelete) {
        L.log();

        List<Hotstop> storedHotstops = getHotstops(context);
        Iterator<Hotstop> ite = storedHotstops.iterator();
        while (ite.hasNext()) {
            Hotstop h = ite.next();
            if (hotstopsToDelete.contains(h)) {
                ite.remove();
            }
        }

        setHotstops(context, storedHotstops);
    }

    /**
     * Styles are stored as integer ids. -1 is passed to KeyboardStyle.getFromId when none has been
     * saved.
     */
    public static KeyboardStyle getRouteFilterKeyboardType(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int id = defaultSharedPreferences.getInt("keyboard_style_for_routes_filter", -1);
        return KeyboardStyle.getFromId(id);
    }

    /**
     * Stores the style's id; getRouteFilterKeyboardType turns it back into a KeyboardStyle.
     */
    public static void saveRouteFilterKeyboardType(Context context, KeyboardStyle style) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putInt("keyboard_style_for_routes_filter", style.getId());
        editor.commit();
    }

    /**
     * Falls back to BaseMainActivity.ROUTES_DRAWERITEM when nothing is stored. No method in this
     * class writes this key.
     */
    public static int getDefaultFeature(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt("default_feature", BaseMainActivity.ROUTES_DRAWERITEM);
    }

    /**
     * The TypeToken gives Gson the full generic type, so JSON keys come back as Integer and values
     * as Stop objects. The lint suppression allows a HashMap with Integer keys.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, Stop> getWidgetMap(Context context) {

        Gson gson = new Gson();
        Type widgetMapType = new TypeToken<Map<Integer, Stop>>() {
        }.getType();

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonString = defaultSharedPreferences.getString("selected stop for widget id", "");
        L.log(jsonString);
        // Gson returns null for the empty-string default used when nothing is stored. The null
        // check turns that case into an empty HashMap.
        Map<Integer, Stop> map = gson.fromJson(jsonString, widgetMapType);
        if (map == null) {
            L.log("map is null");
            map = new HashMap<>();
        }

        return map;
    }

    /**
     * Replaces the whole stored map. To change one widget's stop, read with getWidgetMap, edit the
     * entry and pass the full map back. Integer keys are written as JSON names and read back as
     * Integer through the TypeToken.
     */
    public static void putWidgetMap(Context context, Map<Integer, Stop> stopMap) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();

        Gson gson = new Gson();
        String jsonString = gson.toJson(stopMap);
        L.log(jsonString);
        editor.putString("selected stop for widget id", jsonString);
        editor.commit();
    }
}
