/*
 * Robolectric tests that drive MainActivity through its drawer, its intents and its search
 * configuration, and check what it shows or starts. Each test starts the feed through TestApp and
 * clears purchase state, so the remove-ads checks begin unpaid. Started screens are read from the
 * shadow's next started activity rather than run. ShadowUpActivity captures up navigation.
 * lastScreen reads the app tracker's sent hits through reflection.
 */
package com.dorlavex.gmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.activities.RouteDetailActivity;
import com.dorlavex.transitcore.activities.StopDetailActivity;
import com.dorlavex.transitcore.fragments.FavoritesFragment;
import com.dorlavex.transitcore.fragments.HotstopFragment;
import com.dorlavex.transitcore.fragments.InfoFragment;
import com.dorlavex.transitcore.fragments.NearmeMapFragment;
import com.dorlavex.transitcore.fragments.RecentFragment;
import com.dorlavex.transitcore.fragments.RoutesListFragment;
import com.dorlavex.transitcore.models.DrawerItem;
import com.dorlavex.transitcore.openiab.PurchaseManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Remove ads, search, deep links and screen tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppServicesTest.ShadowUpActivity.class)
public class AppServicesTest {

    /** Robolectric has no activity task to navigate up in: the up intent is kept instead. */
    @Implements(Activity.class)
    public static class ShadowUpActivity extends ShadowActivity {
        /**
         * Set by navigateUpTo and null until a screen navigates up; tests read it by casting
         * shadowOf to this class.
         */
        Intent up;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            // Returning true reports the navigation as done, so the activity carries on as if it
            // had left.
            up = upIntent;
            return true;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        TestApp.startFeed();
        app = RuntimeEnvironment.getApplication();
        // Otherwise purchases recorded by an earlier test would carry into this one.
        OpenIabHelper.resetForTest();
        // Dropped so no manager from an earlier test carries over.
        PurchaseManager.instance = null;
    }

    @Test
    public void buyEndsUnpaidAndAdsStayUntilAPurchaseIsRecorded() {
        // setup runs the lifecycle through resume and makes the activity visible, so the ad
        // container is filled before it is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewGroup ads = main.findViewById(R.id.llAdViewContainer);
        clickDrawer(main, "Remove ads");
        // Runs what the purchase flow posted to the main looper before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Still unpaid: the container shows one AdView that has a request, and no toast appeared.
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ads.getChildCount());
        AdView ad = (AdView) ads.getChildAt(0);
        assertNotNull(ad.getLastRequest());
        assertNull(ShadowToast.getTextOfLatestToast());
        // the ad pauses with the screen and runs again when the user comes back
        controller.pause();
        assertTrue(ad.isPaused());
        controller.resume();
        assertFalse(ad.isPaused());

        // A new activity is built after the purchase is recorded, and it starts with the container
        // hidden and empty.
        OpenIabHelper.recordPurchaseForTest("sku_remove_ads");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ads = main.findViewById(R.id.llAdViewContainer);
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());
        // With the purchase on record, a second Remove ads tap answers with the thank-you toast.
        clickDrawer(main, "Remove ads");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You have already bought this feature. Thank you for your support.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchSuggestsRoutesAndStopsAndAChosenOneOpensItsDetail() throws Exception {
        // the searchable configuration the SearchManager reads from MainActivity's meta-data
        ComponentName component = new ComponentName(app, MainActivity.class);
        // GET_META_DATA is needed so that the activity's searchable meta-data is present in the
        // info.
        ActivityInfo info = app.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
        SearchableInfo searchable = SearchableInfo.getActivityMetaData(app, info, 0);
        assertEquals(component, searchable.getSearchActivity());
        assertEquals("Search routes and stops", app.getString(searchable.getHintId()));

        // Matching ignores case, as fenw finds both Fenwick stops; a query that matches nothing
        // gives an empty list, not an error.
        assertEquals(List.of("route/1 Green Line"), suggestions(searchable, "Gre"));
        assertEquals(List.of("stop/2 Fenwick Library (North)", "stop/11 Fenwick Library (South)"), suggestions(searchable, "fenw"));
        assertEquals(List.of(), suggestions(searchable, "zzz"));

        // a chosen suggestion: the searchable's action, data "<intent data>/<data id>", to MainActivity
        Intent opened = startMain(new Intent(searchable.getSuggestIntentAction(), Uri.parse("route/1")).setComponent(component));
        assertEquals(RouteDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("routeId", 0));
        opened = startMain(new Intent(searchable.getSuggestIntentAction(), Uri.parse("stop/11")).setComponent(component));
        assertEquals(StopDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(11, opened.getIntExtra("stopId", 0));
    }

    @Test
    public void deepLinksOpenRouteDetailAtItsDirectionAndStopAndStopDetail() {
        // The link names agency, route, direction and stop by tag. MainActivity resolves them to
        // row ids, here 1, 1 and 2, and marks the intent as a deeplink.
        Intent opened = startMain(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://transit.example/deeplink/a/gmu/r/green/d/green_n/s/fh_no")));
        assertEquals(RouteDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("routeId", 0));
        assertEquals(1, opened.getIntExtra("directionId", 0));
        assertEquals(2, opened.getIntExtra("stopId", 0));
        assertTrue(opened.getBooleanExtra("is this action a deeplink", false));

        // The intent MainActivity built is then opened for real, to check that the detail screen
        // honours the direction and stop extras.
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, opened).setup().get();
        ListView predictions = detail.findViewById(R.id.listViewPredictions);
        // Waits until the prediction list has more than its header, since predictions arrive from
        // the feed in the background.
        TestApp.waitFor(() -> predictions.getAdapter().getCount() > 1);
        assertEquals(1, ((Spinner) detail.findViewById(R.id.spinnerDirections)).getSelectedItemId());
        assertEquals("Fenwick Library (North)", ((Button) detail.findViewById(R.id.btnSelectStop)).getText().toString());
        // Back from a deep-linked detail navigates up to MainActivity, which the shadow records in
        // up.
        detail.onBackPressed();
        assertEquals(MainActivity.class.getName(), ((ShadowUpActivity) shadowOf(detail)).up.getComponent().getClassName());

        // A link with only an agency and a stop tag opens stop detail directly, with jc_no
        // resolved to stop row 1.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://transit.example/deeplink/a/gmu/s/jc_no"))).setup();
        opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("stopId", 0));
        // re-created (rotation, restore), the main screen opens no second detail screen
        main.recreate();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void eachScreenSendsItsTagToTheAppTracker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first hit comes from the routes list that MainActivity shows at start.
        assertEquals(RoutesListFragment.TAG, lastScreen());
        String[][] screens = {{"Favorites", FavoritesFragment.TAG}, {"Recent", RecentFragment.TAG},
                {"Info", InfoFragment.TAG}, {"Hotstops", HotstopFragment.TAG}, {"Near me", NearmeMapFragment.TAG}};
        // Each drawer pick switches fragments asynchronously, so the test waits for that screen's
        // hit instead of asserting at once.
        for (String[] screen : screens) {
            clickDrawer(main, screen[0]);
            TestApp.waitFor(() -> screen[1].equals(lastScreen()));
        }
        Intent stop = new Intent(app, StopDetailActivity.class).putExtra("stopId", 1);
        StopDetailActivity detail = Robolectric.buildActivity(StopDetailActivity.class, stop).setup().get();
        // Detail activities report too, so after setup the last hit is StopDetailActivity's TAG.
        assertEquals(detail.TAG, lastScreen());
    }

    /** The suggestions that the SearchManager gets for the query, as "intent data/data id title". */
    private List<String> suggestions(SearchableInfo searchable, String query) {
        List<String> found = new ArrayList<>();
        // try-with-resources closes the suggestions cursor even when a column lookup throws.
        try (Cursor c = ((SearchManager) app.getSystemService(Context.SEARCH_SERVICE)).getSuggestions(searchable, query)) {
            while (c.moveToNext()) {
                // getColumnIndexOrThrow fails the test if the provider leaves out one of the three
                // columns.
                found.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)) + "/"
                        + c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)) + " "
                        + c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
        }
        return found;
    }

    /** Starts MainActivity with the intent and gives the screen it opens. */
    private static Intent startMain(Intent intent) {
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Gives null when MainActivity started nothing, and the caller's getComponent then throws.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void clickDrawer(MainActivity main, String title) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Stops at the first item with that title; a title that is not found fails with its name.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (title.equals(((DrawerItem) drawer.getAdapter().getItem(i)).title)) {
                // Clicks by position with id 0 and passes no row view.
                drawer.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** The screen name of the app tracker's last hit. */
    private String lastScreen() {
        try {
            // Looked up as a declared method and opened with setAccessible, so it is reached
            // whatever its access.
            Method getTracker = MyApplication.class.getDeclaredMethod("getTracker", MyApplication.TrackerName.class);
            getTracker.setAccessible(true);
            List<Map<String, String>> hits = ((Tracker) getTracker.invoke(app, MyApplication.TrackerName.APP_TRACKER)).getSentHits();
            // Gives null when nothing was sent, which the equals check in the drawer loop treats
            // as not yet.
            return hits.isEmpty() ? null : hits.get(hits.size() - 1).get(Tracker.SCREEN_NAME);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an assertion failure, so a renamed getTracker fails
            // the test.
            throw new AssertionError(e);
        }
    }
}
