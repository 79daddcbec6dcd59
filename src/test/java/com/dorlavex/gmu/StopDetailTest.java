/*
 * Tests StopDetailActivity as reached through IntentHelper.startStopDetailActivity. open fires the
 * helper on the application, takes the started intent from the application's shadow, builds the
 * activity from it and waits until progressEmptyView is gone. routesShown and assertTitle then
 * read what loaded: the distinct route tags in the PredictionAdapter, and a title that must match
 * in both the action bar and labelStop. One test covers titles, routes, the recent entry, the star
 * and the tap to the vehicles map; the other a stop id with no data.
 */
package com.dorlavex.gmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.transitcore.activities.StopDetailActivity;
import com.dorlavex.transitcore.activities.VehiclesMapActivity;
import com.dorlavex.transitcore.adapters.PredictionAdapter;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.utilities.IntentHelper;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** Stop detail, opened as favorites, recent items, Near me and search open it. */
@RunWith(RobolectricTestRunner.class)
public class StopDetailTest {

    private Application app;

    @Before
    public void setUp() {
        // Only the system property matters here, so the returned URL is ignored.
        TestApp.startFeed();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens stop detail through IntentHelper and waits until its predictions have loaded. */
    private StopDetailActivity open(int stopRowId) {
        IntentHelper.startStopDetailActivity(app, stopRowId);
        Intent intent = shadowOf(app).getNextStartedActivity();
        StopDetailActivity activity = Robolectric.buildActivity(StopDetailActivity.class, intent).setup().get();
        // progressEmptyView going GONE marks the end of loading, with or without predictions;
        // unknownStopShowsNoPredictions relies on that too.
        TestApp.waitFor(() -> activity.findViewById(R.id.progressEmptyView).getVisibility() == View.GONE);
        return activity;
    }

    private static Set<String> routesShown(StopDetailActivity activity) {
        PredictionAdapter adapter = (PredictionAdapter) ((ListView) activity.findViewById(R.id.listViewPredictions)).getAdapter();
        // A set counts each route once however many predictions it has, and ignores their order.
        Set<String> routes = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            routes.add(adapter.getItem(i).routeTag);
        }
        return routes;
    }

    private static void assertTitle(StopDetailActivity activity, String title) {
        assertEquals(title, activity.getActionBar().getTitle());
        assertEquals(title, ((TextView) activity.findViewById(R.id.labelStop)).getText().toString());
    }

    @Test
    public void stopDetailShowsEachStopsRoutesAndSavesIt() {
        StopDetailActivity fenwick = open(2);
        assertTitle(fenwick, "Fenwick Library (North)");
        assertEquals(Set.of("green"), routesShown(fenwick));

        // Stop row 15 must list both gold and blue.
        StopDetailActivity aquatic = open(15); // shared by two routes
        assertTitle(aquatic, "Aquatic Center (East)");
        assertEquals(Set.of("gold", "blue"), routesShown(aquatic));

        SavedItem item = new SavedItem();
        // Opening stop 15 must have stored a recent entry equal to this item built from its tag
        // "ab_ea"; the star checks below compare against the same item.
        item.setAsStopItem("ab_ea", null, -1);
        assertTrue(SharedPreferenceHelper.getRecentItems(app).stream().anyMatch(r -> r.mSavedItem.equals(item)));

        CheckBox star = aquatic.findViewById(R.id.checkbox_star_stop_detail);
        assertFalse(star.isChecked());
        // Each click toggles: save, remove, save again, so the item stays saved and a fresh stop
        // detail for 15 opens with the star checked.
        star.performClick();
        assertTrue(SharedPreferenceHelper.getSavedItems(app).contains(item));
        star.performClick();
        assertFalse(SharedPreferenceHelper.getSavedItems(app).contains(item));
        star.performClick();
        assertTrue(((CheckBox) open(15).findViewById(R.id.checkbox_star_stop_detail)).isChecked());

        // tapping a prediction opens the vehicles map of its route at this stop
        ListView list = aquatic.findViewById(R.id.listViewPredictions);
        // The map intent must carry the tapped prediction's route tag and the stop id 15.
        String routeTag = ((PredictionAdapter) list.getAdapter()).getItem(0).routeTag;
        list.performItemClick(null, 0, 0);
        Intent map = shadowOf(aquatic).getNextStartedActivity();
        assertEquals(VehiclesMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(routeTag, map.getStringExtra("routeTag"));
        assertEquals(15, map.getIntExtra("stopId", 0));
    }

    @Test
    public void unknownStopShowsNoPredictions() {
        StopDetailActivity activity = open(99);
        ListView list = activity.findViewById(R.id.listViewPredictions);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.dialog_message_no_prediction),
                ((TextView) activity.findViewById(R.id.emptyListImage)).getText().toString());
        // With no data the star is INVISIBLE, yet the activity does not finish.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.checkbox_star_stop_detail).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
