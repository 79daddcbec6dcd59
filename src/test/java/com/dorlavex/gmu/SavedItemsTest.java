/*
 * Robolectric tests that drive the Favorites and Recent drawer screens against the local feed
 * server. Items are saved through the detail screens' stars or straight through
 * SharedPreferenceHelper. A MainActivity is then built and the screen is opened through the drawer
 * with open, and rows are found by title prefix with row and read with title and result.
 * unreachable breaks the feed URL for one step and then restores the value setUp got from
 * TestApp.startFeed. choose works the per-row options popup and idles the main looper so its
 * effects land before the next assertion.
 */
package com.dorlavex.gmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlavex.transitcore.activities.BaseMainActivity;
import com.dorlavex.transitcore.activities.RouteDetailActivity;
import com.dorlavex.transitcore.activities.StopDetailActivity;
import com.dorlavex.transitcore.fragments.FavoritesFragment;
import com.dorlavex.transitcore.models.DrawerItem;
import com.dorlavex.transitcore.models.RecentItem;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Favorites and Recent: the drawer screens of saved items with their predictions. */
@RunWith(RobolectricTestRunner.class)
public class SavedItemsTest {

    /**
     * One prediction text, either a count of minutes such as "4 min" or the word "due"; it is used
     * with matches, so the whole string must fit.
     */
    private static final String MINUTES = "(\\d+ min|due)";
    /**
     * The working feed URL; unreachable puts it back after every offline step.
     */
    private String feed;

    @Before
    public void setUp() {
        feed = TestApp.startFeed();
    }

    @Test
    public void favoritesShowPredictionsAndThePopupRecoloursRenamesDeletesAndOpens() {
        // saved by the stars of route detail (green, Northbound, Fenwick Library North) and stop detail (jc_no)
        Intent route = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class)
                .putExtra("routeId", 1).putExtra("directionId", 1).putExtra("stopId", 2);
        // The star saves a route item for routeId 1, directionId 1, stopId 2, and the same three
        // extras are expected back when the item is opened later.
        Robolectric.buildActivity(RouteDetailActivity.class, route).setup().get()
                .findViewById(R.id.checkbox_star_route_detail).performClick();
        Intent stop = new Intent(RuntimeEnvironment.getApplication(), StopDetailActivity.class).putExtra("stopId", 1);
        Robolectric.buildActivity(StopDetailActivity.class, stop).setup().get()
                .findViewById(R.id.checkbox_star_stop_detail).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Exactly two rows are expected, the route item and the stop item saved above; open also
        // waits until neither row shows a progress bar.
        ListView list = open(main, BaseMainActivity.FAVORITES_DRAWERITEM, R.id.favorites_list_view, 2);
        View routeRow = row(list, "green - (green) NORTHBOUND TO CITY HALL \n Fenwick Library (North)");
        assertTrue(result(routeRow).matches(MINUTES));
        View stopRow = row(list, "Johnson Center (North)");
        // A stop row lists a route tag line above its minutes, for example "green\n4 min".
        assertTrue(result(stopRow).matches("(green|gold)\n" + MINUTES));

        // a colour recolours the row; rename through the dialog changes the title
        choose(routeRow, R.id.option_color_2);
        // The row is looked up again by prefix after the recolour, and its background must be a
        // ColorDrawable for the cast to hold.
        assertEquals(0xFFBBDEFB, ((ColorDrawable) row(list, "green - ").getBackground()).getColor());
        choose(row(list, "Johnson Center"), R.id.btn_edit);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's view is the EditText itself, prefilled with the current title.
        EditText edit = (EditText) shadowOf(rename).getView();
        assertEquals("Johnson Center (North)", edit.getText().toString());
        edit.setText("To class");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the positive button run; row then throws an AssertionError if
        // no title starts with "To class".
        shadowOf(Looper.getMainLooper()).idle();
        row(list, "To class");

        // the screen's view made again (detached, attached) lists the saved items
        Fragment screen = main.getFragmentManager().findFragmentByTag(FavoritesFragment.TAG);
        // Detach and attach with commitNow destroy and rebuild the fragment's view synchronously,
        // so the list below must be refilled from the stored items.
        main.getFragmentManager().beginTransaction().detach(screen).commitNow();
        main.getFragmentManager().beginTransaction().attach(screen).commitNow();
        // The list is fetched again because the old ListView belonged to the destroyed view.
        ListView remade = main.findViewById(R.id.favorites_list_view);
        TestApp.waitFor(() -> remade.getAdapter() != null && remade.getChildCount() == 2);
        row(remade, "To class");

        // after a restart (with the feed unreachable) both stay; refresh with the feed back loads predictions
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new activity reads the items from storage; open still finishes offline because the
        // progress bars hide once the loads fail.
        ListView shown = unreachable(() -> open(again, BaseMainActivity.FAVORITES_DRAWERITEM, R.id.favorites_list_view, 2));
        assertEquals(0xFFBBDEFB, ((ColorDrawable) row(shown, "green - ").getBackground()).getColor());
        // A failed load leaves the prediction text empty.
        assertEquals("", result(row(shown, "To class")));
        // a row that showed times, reused for an item without any, shows none
        assertEquals("", result(shown.getAdapter().getView(0, routeRow, shown)));
        // The property is already restored here, so this refresh reaches the feed.
        shadowOf(again).clickMenuItem(R.id.menu_item_refresh);
        TestApp.waitFor(() -> result(row(shown, "To class")).matches("(green|gold)\n" + MINUTES));

        // open: route detail at that direction and stop, or stop detail
        choose(row(shown, "green - "), R.id.btn_open);
        Intent opened = shadowOf(again).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("routeId", 0));
        assertEquals(1, opened.getIntExtra("directionId", 0));
        assertEquals(2, opened.getIntExtra("stopId", 0));
        // opening it shows the star without saving the item again: its title, colour and place stay
        String favorites = SavedItem.toJsonStringFromList(SharedPreferenceHelper.getSavedItems(again));
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, opened).setup().get();
        ListView predictions = detail.findViewById(R.id.listViewPredictions);
        // More than one prediction row means the detail screen has finished loading before the
        // star and the storage are checked.
        TestApp.waitFor(() -> predictions.getAdapter().getCount() > 1);
        assertTrue(((CheckBox) detail.findViewById(R.id.checkbox_star_route_detail)).isChecked());
        assertEquals(favorites, SavedItem.toJsonStringFromList(SharedPreferenceHelper.getSavedItems(again)));
        choose(row(shown, "To class"), R.id.btn_open);
        opened = shadowOf(again).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("stopId", 0));

        // delete removes the row and the saved item
        choose(row(shown, "green - "), R.id.btn_delete);
        // Delete shrinks both the adapter and the stored list, leaving only the renamed stop item.
        assertEquals(1, shown.getAdapter().getCount());
        List<SavedItem> saved = SharedPreferenceHelper.getSavedItems(again);
        assertEquals(1, saved.size());
        assertEquals("To class", saved.get(0).customTitle);
    }

    @Test
    public void recentListsTheFiveNewestWithPredictionsAndRefreshLoadsAgain() {
        // saved as route detail saves them, aged 10, 1, 8, 3, 6 and 5 minutes
        long now = System.currentTimeMillis();
        // Six items of which the screen keeps five, newest first: ages 1, 3, 5, 6 and 8 minutes
        // give items 1, 3, 5, 4 and 2, and item 0 at 10 minutes drops out.
        String[] stops = {"jc_no", "fh_no", "ra_no", "pt_no", "uc_no", "ct_no"};
        int[] ages = {10, 1, 8, 3, 6, 5};
        for (int i = 0; i < stops.length; i++) {
            SavedItem item = new SavedItem();
            item.setAsRouteItem("green", "green_n", stops[i], "item " + i, 0xFF00FF00);
            // Each timestamp is now minus age times 60000 ms, so item 0 is 600000 ms old.
            SharedPreferenceHelper.putRecentItem(RuntimeEnvironment.getApplication(), new RecentItem(item, now - 60000L * ages[i]));
        }
        // shown first with the feed unreachable, then refreshed with it back
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = unreachable(() -> open(main, BaseMainActivity.RECENT_DRAWERITEM, R.id.recents_list_view, 5));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh row for each position, including rows not laid out
            // on screen.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(title(row));
            assertEquals("", result(row));
        }
        assertEquals(List.of("item 1", "item 3", "item 5", "item 4", "item 2"), titles);

        shadowOf(main).clickMenuItem(R.id.menu_item_refresh);
        // Done only when all five rows show minutes and the adapter still holds five items.
        TestApp.waitFor(() -> {
            for (int i = 0; i < 5; i++) {
                if (!result(list.getAdapter().getView(i, null, list)).matches(MINUTES)) {
                    return false;
                }
            }
            return list.getAdapter().getCount() == 5;
        });
        // a row that showed times, reused for an item without any, shows none
        View loaded = list.getAdapter().getView(0, null, list);
        // Reopening the screen offline gives an adapter without predictions; reusing the loaded
        // row for position 0 must clear its times.
        ListView none = unreachable(() -> open(main, BaseMainActivity.RECENT_DRAWERITEM, R.id.recents_list_view, 5));
        assertEquals("", result(none.getAdapter().getView(0, loaded, none)));
    }

    /** Opens the drawer item's screen and waits until its list holds the rows with their loads done. */
    private static ListView open(MainActivity main, int drawerId, int listId, int rows) {
        // Every drawer entry whose DrawerItem id matches is clicked, by position with a null view.
        ListView drawer = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((DrawerItem) drawer.getAdapter().getItem(i)).id == drawerId) {
                drawer.performItemClick(null, i, 0);
            }
        }
        // Idling commits the fragment transaction the click started, so the list exists for
        // findViewById.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(listId);
        TestApp.waitFor(() -> {
            // Not ready while the count differs or nothing is laid out yet; after that, any child
            // with a visible progressBar is still loading.
            if (list.getAdapter().getCount() != rows || list.getChildCount() == 0) {
                return false;
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.progressBar).getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
        return list;
    }

    /**
     * Returns the first laid-out child whose title starts with the prefix; only getChildCount
     * children are searched, so a row off screen is not found and an AssertionError naming the
     * prefix is thrown.
     */
    private static View row(ListView list, String titleStart) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title(list.getChildAt(i)).startsWith(titleStart)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + titleStart);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.recent_listview_row_txtTitle)).getText().toString();
    }

    /**
     * Reads the row's first prediction text view.
     */
    private static String result(View row) {
        return ((TextView) row.findViewById(R.id.recent_routes_result0)).getText().toString();
    }

    /** Runs the step with the feed unreachable. */
    private <T> T unreachable(Supplier<T> step) {
        // RestClient reads this property, so requests made during the step fail.
        System.setProperty("transit.feed.url", "http://127.0.0.1:1/service/publicXMLFeed");
        try {
            return step.get();
        } finally {
            // finally restores the feed even when the step throws, so a failed assertion does not
            // leave later steps or tests offline.
            System.setProperty("transit.feed.url", feed);
        }
    }

    /** Opens the row's item popup and presses one of its views. */
    private static void choose(View row, int id) {
        // The popup is the latest PopupWindow recorded by the application's shadow; the pressed
        // view must dismiss it, and idling runs whatever the press posted.
        row.findViewById(R.id.imgBtnOptions).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        assertFalse(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
