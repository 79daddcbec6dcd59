/*
 * Drives MainActivity under Robolectric and checks what the screen shows and what it starts, after
 * TestApp.startFeed has run before each test. Every test builds a fresh activity through start(),
 * which runs the full lifecycle and drains the main looper so that posted work has finished. The
 * helpers read the fragment in the main container, wait for the routes list to fill, take column 1
 * of each row's cursor as its title, and find drawer rows by title. Preferences written by one
 * activity are read by the next activity built in the same test, which is how the keyboard choice
 * and the default screen are shown to persist.
 */
package com.dorlavex.gmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.InputType;
import android.view.Menu;
import android.view.Window;
import android.widget.ActivityChooserModel;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.transitcore.activities.BaseMainActivity;
import com.dorlavex.transitcore.activities.RouteDetailActivity;
import com.dorlavex.transitcore.activities.RoutePathMapActivity;
import com.dorlavex.transitcore.fragments.InfoFragment;
import com.dorlavex.transitcore.fragments.RecentFragment;
import com.dorlavex.transitcore.fragments.RoutesListFragment;
import com.dorlavex.transitcore.models.DrawerItem;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawer screen: start, the Routes list and its filter, the default screen, share/email, Info. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        // Runs before each test, so it has finished before any activity below is built and starts
        // loading.
        TestApp.startFeed();
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the drawer, the menu and the first fragment exist when it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains work posted during setup, such as fragment transactions, so that shown() finds
        // the committed fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // Returns whichever fragment now occupies R.id.main_container, or null if none has been
        // committed.
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private static ListView routes(MainActivity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        // The routes load asynchronously, so this polls through TestApp.waitFor until the adapter
        // exists and holds at least one row.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is a Cursor positioned on its row, and column 1 holds the title, for
            // example "Gold Line" at position 1.
            titles.add(((Cursor) list.getAdapter().getItem(i)).getString(1));
        }
        return titles;
    }

    private static int drawerPosition(ListView drawer, String title) {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (title.equals(((DrawerItem) drawer.getAdapter().getItem(i)).title)) {
                return i;
            }
        }
        // If no title matches, the test fails here with the missing name rather than with an index
        // error later.
        throw new AssertionError("no drawer item " + title);
    }

    @Test
    public void startShowsRoutesAndDrawer() {
        MainActivity activity = start();
        assertTrue(shown(activity) instanceof RoutesListFragment);
        assertEquals("Routes", activity.getActionBar().getTitle().toString());
        ListView list = routes(activity);
        // Green, Gold, Blue is not alphabetical, so the list keeps its source order rather than
        // sorting by title.
        assertEquals(Arrays.asList("Green Line", "Gold Line", "Blue Line"), titles(list));

        ListView drawer = activity.findViewById(R.id.left_drawer);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            DrawerItem item = (DrawerItem) drawer.getAdapter().getItem(i);
            // Only rows of viewType 1 are collected, so rows of any other view type stay out of
            // the expected list.
            if (item.viewType == 1) {
                items.add(item.title);
            }
        }
        assertEquals(Arrays.asList("Routes", "Near me", "Hotstops", "Favorites", "Recent", "Info", "Remove ads"), items);
    }

    @Test
    public void routesFilterAndRowTaps() {
        MainActivity activity = start();
        ListView list = routes(activity);
        EditText filter = activity.findViewById(R.id.editTextFilterRoutesListView);

        // "old" is a substring of "Gold Line" only; "Green Line" and "Blue Line" lack it, so the
        // count drops from 3 to 1.
        filter.setText("old");
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Gold Line"), titles(list));
        // Clearing the filter brings back all three routes in their original order.
        filter.setText("");
        TestApp.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Green Line", "Gold Line", "Blue Line"), titles(list));

        // Drains pending work so that getChildAt returns the rows the list has bound.
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the second row (Gold Line) starts RouteDetailActivity with routeId 2, which is
        // the route's id and not its position 1.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("routeId", 0));

        // The image button inside the third row (Blue Line) opens the path map with routeId 3
        // instead of the detail screen.
        list.getChildAt(2).findViewById(R.id.route_image_button).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoutePathMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(3, map.getIntExtra("routeId", 0));
    }

    @Test
    public void numberKeyboardStyleIsAppliedAndKept() {
        MainActivity activity = start();
        EditText filter = activity.findViewById(R.id.editTextFilterRoutesListView);
        // Text input is the starting type when no keyboard style has been stored.
        assertEquals(InputType.TYPE_CLASS_TEXT, filter.getInputType());

        activity.findViewById(R.id.keyboardSetting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Number", "Full Keyboard Style"),
                Arrays.asList(shadowOf(dialog).getItems()).stream().map(CharSequence::toString).toList());
        // Item 1, Full Keyboard Style, is pre-checked to match the current text input.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        // Choosing Number changes the live filter's input type at once, without rebuilding the
        // activity.
        shadowOf(dialog).clickOnItem(0);
        assertEquals(InputType.TYPE_CLASS_NUMBER, filter.getInputType());

        // A second activity sees the same preferences, so its numeric input type can only come
        // from the stored choice.
        MainActivity restarted = start();
        EditText again = restarted.findViewById(R.id.editTextFilterRoutesListView);
        assertEquals(InputType.TYPE_CLASS_NUMBER, again.getInputType());
    }

    @Test
    public void longPressMakesDefaultScreen() {
        MainActivity activity = start();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        int recent = drawerPosition(drawer, "Recent");
        int routesRow = drawerPosition(drawer, "Routes");
        // getView builds a fresh row each time, and compound drawable index 2 is the right-hand
        // drawable, which marks the default screen.
        TextView before = (TextView) drawer.getAdapter().getView(routesRow, null, drawer);
        assertNotNull("Routes is the default at first", before.getCompoundDrawables()[2]);

        // The long-press listener is called directly with a null view, so it has to work from the
        // position alone.
        drawer.getOnItemLongClickListener().onItemLongClick(drawer, null, recent, drawer.getItemIdAtPosition(recent));
        assertEquals("Default set to Recent", ShadowToast.getTextOfLatestToast());
        // The stored value is the RECENT_DRAWERITEM constant, not the drawer position.
        assertEquals(BaseMainActivity.RECENT_DRAWERITEM, SharedPreferenceHelper.getDefaultFeature(activity));
        TextView marked = (TextView) drawer.getAdapter().getView(recent, null, drawer);
        TextView unmarked = (TextView) drawer.getAdapter().getView(routesRow, null, drawer);
        // Only one row carries the mark: Recent gains it and Routes loses it.
        assertNotNull(marked.getCompoundDrawables()[2]);
        assertNull(unmarked.getCompoundDrawables()[2]);

        MainActivity next = start();
        // A new launch opens the stored default in place of the Routes list.
        assertTrue(shown(next) instanceof RecentFragment);
    }

    @Test
    public void shareAndEmailFromMenu() {
        MainActivity activity = start();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu);

        // Calls the menu handler directly, as if the options panel item had been picked.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_item_share));
        // The share item publishes its intent through the ActivityChooserModel for this history
        // file, so the intent is read back from there and not from the started activities.
        Intent share = ActivityChooserModel.get(activity, "custom_share_history.xml").getIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is passed as the assertion message, so a failure shows what was shared.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT),
                share.getStringExtra(Intent.EXTRA_TEXT).contains("http://play.google.com/store/apps/details?id=com.dorlavex.gmu"));

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_email));
        // Email goes through a chooser, and the chooser's EXTRA_INTENT carries the send intent
        // itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(Arrays.asList("developer@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    @Test
    public void infoShowsNameAndVersion() {
        MainActivity activity = start();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        int info = drawerPosition(drawer, "Info");
        // The view is null here, so the drawer's click handling has to act on the position alone.
        drawer.performItemClick(null, info, drawer.getItemIdAtPosition(info));
        // The fragment swap is committed asynchronously, so the looper is drained before shown()
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof InfoFragment);
        assertEquals("Info", activity.getActionBar().getTitle().toString());
        // The texts found under the fragment's view are joined by newlines, so the prefix check
        // needs the name line directly followed by the version line.
        String text = String.join("\n", TestApp.texts(shown(activity).getView()));
        assertTrue(text, text.startsWith("GMU Transit\nVersion 85"));
    }
}
