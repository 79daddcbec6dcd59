/*
 * Drives RouteDetailActivity for route 1 from the first screen to the vehicles map, checking each
 * step's effect on stored preferences, started intents and views, then the error path for a feed
 * that does not answer. The helpers capture what Robolectric does not record by default. upIntent
 * swaps in a proxy controller to catch the Up intent, layOut advances the looper clock to run a
 * layout frame, and sharedText catches the share intent through an overriding ShareActionProvider.
 * The failure test points the transit.feed.url system property at local ports and restores it
 * afterwards.
 */
package com.dorlavex.gmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityClient;
import android.app.DialogFragment;
import android.app.IActivityClientController;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlavex.transitcore.activities.RouteDetailActivity;
import com.dorlavex.transitcore.activities.VehiclesMapActivity;
import com.dorlavex.transitcore.models.RecentItem;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Route detail and the vehicles map, through the screens as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailTest {

    @Before
    public void setUp() {
        TestApp.startFeed();
    }

    /** The intent of a tap on a route in the Routes list. */
    private static Intent routeIntent(int routeId) {
        return new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class).putExtra("routeId", routeId);
    }

    @Test
    public void routeDetailChoosesDirectionAndStopThenShowsPredictionsAndVehiclesMap() throws Exception {
        // Built with only routeId, so no direction or stop is preselected.
        RouteDetailActivity activity = Robolectric.buildActivity(RouteDetailActivity.class, routeIntent(1)).setup().get();
        // The route name loads asynchronously, so the test waits on the label before checking the
        // action bar title.
        TestApp.waitFor(() -> "Green Line".contentEquals(((TextView) activity.findViewById(R.id.labelRoute)).getText()));
        assertEquals("Green Line", activity.getActionBar().getTitle());

        Spinner spinner = activity.findViewById(R.id.spinnerDirections);
        // Three rows: a prompt at index 0 and the two directions.
        TestApp.waitFor(() -> spinner.getAdapter().getCount() == 3);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Drop-down views are built row by row and their texts gathered, so the prompt row is
            // compared too.
            rows.addAll(TestApp.texts(spinner.getAdapter().getDropDownView(i, null, spinner)));
        }
        assertEquals(List.of("Choose Direction", "Northbound to City Hall", "Southbound to Johnson Center"), rows);
        Button btnSelectStop = activity.findViewById(R.id.btnSelectStop);
        // Stop selection stays disabled while the prompt row is selected.
        assertFalse(btnSelectStop.isEnabled());

        spinner.setSelection(1);
        layOut(); // the spinner reports its selection when it is laid out
        assertTrue(btnSelectStop.isEnabled());

        btnSelectStop.performClick();
        // The dialog fragment is added asynchronously, so the test polls for it by its tag.
        TestApp.waitFor(() -> activity.getFragmentManager().findFragmentByTag("ChooseStopDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ChooseStopDialogFragment");
        ListView stops = dialog.getDialog().findViewById(R.id.stopsListView);
        assertEquals(6, stops.getAdapter().getCount()); // green_n's stops
        ((EditText) dialog.getDialog().findViewById(R.id.editTextFilterStops)).setText("fenwick");
        TestApp.waitFor(() -> stops.getAdapter().getCount() == 1);
        stops.performItemClick(null, 0, stops.getAdapter().getItemId(0));

        ListView predictions = activity.findViewById(R.id.listViewPredictions);
        TestApp.waitFor(() -> predictions.getAdapter().getCount() > 1);
        // Between one and three predictions may arrive, so any count in that range passes.
        int shown = predictions.getAdapter().getCount() - 1; // minus the header
        assertTrue(shown >= 1 && shown <= 3);
        assertEquals("Fenwick Library (North)", btnSelectStop.getText().toString());
        SavedItem item = new SavedItem();
        // An equal SavedItem built from these tags must be among the recent items, which shows
        // that choosing the stop recorded it.
        item.setAsRouteItem("green", "green_n", "fh_no", null, -1);
        List<RecentItem> recent = SharedPreferenceHelper.getRecentItems(activity);
        assertTrue(recent.stream().anyMatch(r -> r.mSavedItem.equals(item)));

        // rate: without a store app nothing opens and the app stays unrated; with one it is rated
        View rate = activity.findViewById(R.id.btnRateApp);
        assertEquals(View.VISIBLE, rate.getVisibility());
        // With activity checking on, an intent that no activity resolves fails to start, and the
        // rated flag stays unset.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rate.performClick();
        assertFalse(SharedPreferenceHelper.hasRatedApp(activity));
        // With checking off the start succeeds, and the app records that it has been rated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        rate.performClick();
        assertTrue(SharedPreferenceHelper.hasRatedApp(activity));

        CheckBox star = activity.findViewById(R.id.checkbox_star_route_detail);
        // The first tap adds the item to the saved items and the second removes it, so the
        // checkbox toggles.
        star.performClick();
        assertTrue(SharedPreferenceHelper.getSavedItems(activity).contains(item));
        star.performClick();
        assertFalse(SharedPreferenceHelper.getSavedItems(activity).contains(item));

        // The shared text ends with a deep link built from the route, direction and stop tags, on
        // its own line.
        assertTrue(sharedText(activity).endsWith("\nhttp://transit.example/deeplink/a/gmu/r/green/d/green_n/s/fh_no"));

        // tap the first prediction: the vehicles map of the route at the stop
        shadowOf(activity).clearNextStartedActivities();
        // Position 1 is the first prediction, since position 0 is the header.
        predictions.performItemClick(null, 1, 0);
        Intent mapIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VehiclesMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        ActivityController<VehiclesMapActivity> map = Robolectric.buildActivity(VehiclesMapActivity.class, mapIntent).setup();
        GoogleMap googleMap = ((MapFragment) map.get().getFragmentManager().findFragmentById(R.id.vehicles_map_fragment)).getMap();
        TestApp.waitFor(() -> googleMap.getMarkers().size() == 5); // the stop and 2 x 2 vehicles
        assertEquals(1, googleMap.getMarkers().stream().filter(m -> "Fenwick Library (North)".equals(m.getTitle())).count());
        assertEquals(4, googleMap.getMarkers().stream().filter(m -> m.getSnippet() != null && m.getSnippet().startsWith("Vehicle ID:green_")).count());
        // Winds the map activity down before the route screen is used again.
        map.pause().stop().destroy();

        // "Choose Direction" again hides the star until the selection is whole
        spinner.setSelection(0);
        layOut();
        assertEquals(View.INVISIBLE, star.getVisibility());
        // Stop selection is disabled again, along with the hidden star.
        assertFalse(btnSelectStop.isEnabled());

        // Up goes to the main screen
        assertEquals(MainActivity.class.getName(), upIntent(activity).getComponent().getClassName());

        // made again (rotation) with the stop dialog open, the dialog lists the direction's stops and a tap picks one
        ActivityController<RouteDetailActivity> rotated = Robolectric.buildActivity(RouteDetailActivity.class,
                routeIntent(1).putExtra("directionId", 2).putExtra("stopId", 7)).setup();
        rotated.get().findViewById(R.id.btnSelectStop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity from its saved state, and the dialog
        // fragment comes back under the same tag.
        rotated.recreate();
        dialog = (DialogFragment) rotated.get().getFragmentManager().findFragmentByTag("ChooseStopDialogFragment");
        ListView southStops = dialog.getDialog().findViewById(R.id.stopsListView);
        assertEquals(6, southStops.getAdapter().getCount()); // green_s's stops
        // Position 4 in the southbound list is the south Fenwick stop.
        southStops.performItemClick(null, 4, southStops.getAdapter().getItemId(4));
        assertEquals("Fenwick Library (South)", ((Button) rotated.get().findViewById(R.id.btnSelectStop)).getText().toString());
    }

    @Test
    public void unreachableFeedShowsNoPredictionDialog() throws Exception {
        // Keeps the property's original value for the finally block, so later tests see the
        // original feed address.
        String feed = System.getProperty("transit.feed.url");
        int port;
        // Binding port 0 takes a free port, and closing the socket releases it, leaving a port
        // where nothing listens, so connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("transit.feed.url", "http://127.0.0.1:" + port + "/service/publicXMLFeed");
        try {
            // Route 2 with a direction and a stop preset, so a prediction fetch starts without any
            // user input.
            Intent intent = routeIntent(2).putExtra("directionId", 4).putExtra("stopId", 15);
            RouteDetailActivity activity = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
            // True only when the latest dialog is showing and its message is the no-prediction
            // string.
            BooleanSupplier noPredictionDialog = () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && activity.getString(R.string.dialog_message_no_prediction).equals(
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            TestApp.waitFor(noPredictionDialog);
            ListView predictions = activity.findViewById(R.id.listViewPredictions);
            assertEquals(1, predictions.getAdapter().getCount()); // the header alone
            // The error shows a dialog but does not finish the activity.
            assertFalse(activity.isFinishing());

            // a feed that takes the call and never answers: the fetch gives up at its read timeout
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // This socket is open but nothing ever accepts from it, so the connection completes
            // through the backlog and the request never gets a reply.
            try (ServerSocket stalled = new ServerSocket(0)) {
                System.setProperty("transit.feed.url", "http://127.0.0.1:" + stalled.getLocalPort() + "/service/publicXMLFeed");
                // A fresh activity picks up the new property value.
                Robolectric.buildActivity(RouteDetailActivity.class, intent).setup();
                TestApp.waitFor(noPredictionDialog);
            }
        } finally {
            // Restored even when an assertion above fails.
            System.setProperty("transit.feed.url", feed);
        }
    }

    /**
     * Presses Up and returns the intent the activity asks the system to navigate up to (Robolectric's
     * activity manager answers every call with a default and keeps nothing, so a recorder stands in).
     */
    private static Intent upIntent(Activity activity) throws Exception {
        // A one-element array lets the lambda hand the intent back.
        Intent[] up = new Intent[1];
        Object recorder = Proxy.newProxyInstance(IActivityClientController.class.getClassLoader(),
                new Class<?>[] {IActivityClientController.class}, (proxy, method, args) -> {
                    if (method.getName().equals("navigateUpTo")) {
                        // args[1] is the Intent argument of navigateUpTo.
                        up[0] = (Intent) args[1];
                        return true;
                    }
                    Class<?> type = method.getReturnType();
                    // Every other call returns false, 0 or null according to its return type, so
                    // boolean and int methods called while the proxy is installed do not fail on a
                    // null result.
                    return type == boolean.class ? false : type == int.class ? 0 : null;
                });
        // The previous controller is kept and put back in finally, so later code talks to the real
        // one.
        IActivityClientController real = ActivityClient.setActivityClientController((IActivityClientController) recorder);
        try {
            // android.R.id.home is the item id of the Up button.
            activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        } finally {
            ActivityClient.setActivityClientController(real);
        }
        // Null if navigateUpTo was never called.
        return up[0];
    }

    /** Runs the pending frame (layout pass) by moving the main looper's clock one frame on. */
    private static void layOut() {
        // 20 ms is longer than one 60 Hz frame of about 16.7 ms, so one pending frame runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The text the share item hands to its ShareActionProvider. */
    private static String sharedText(Activity activity) {
        Intent[] shared = new Intent[1];
        RoboMenuItem share = new RoboMenuItem(R.id.menu_item_share);
        // setShareIntent is overridden to keep the intent instead of handing it on.
        share.setActionProvider(new ShareActionProvider(activity) {
            @Override
            public void setShareIntent(Intent shareIntent) {
                shared[0] = shareIntent;
            }
        });
        activity.onOptionsItemSelected(share);
        // If the activity never sets a share intent, shared[0] stays null and this line throws.
        return shared[0].getStringExtra(Intent.EXTRA_TEXT);
    }
}
