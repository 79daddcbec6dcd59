/*
 * Robolectric test of the hotstop screen in MainActivity's drawer. It covers adding through
 * ChooseHotstopMapActivity, the limit of two, deletion with a confirmation, and the fence that
 * opens AlarmActivity. setUp builds a fresh MainActivity on the Hotstops screen with the geofence
 * registry emptied. The helpers read results back as row texts and as the set of registered fence
 * ids. Chooser results are passed back by hand with receiveResult, and the main looper is idled
 * after each step so posted work has run.
 */
package com.dorlavex.gmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorlavex.transitcore.activities.AlarmActivity;
import com.dorlavex.transitcore.activities.ChooseHotstopMapActivity;
import com.dorlavex.transitcore.fragments.HotstopFragment;
import com.dorlavex.transitcore.fragments.StopsMapFragment;
import com.dorlavex.transitcore.models.DrawerItem;
import com.dorlavex.transitcore.reminder.hotstops.GeofenceTransitionIntentService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Hotstops picked on the map, their geofences, and the alarm when the device enters one. */
@RunWith(RobolectricTestRunner.class)
public class HotstopTest {

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // LocalBroadcastManager keeps the first Application it saw in a static field; the list
        // reloads on its broadcasts with that context, so each test needs its own instance.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        TestApp.startFeed();
        // Clears fences registered by an earlier test, so fences() starts empty.
        LocationServices.GeofencingApi.resetForTest();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        open("Hotstops");
    }

    @Test
    public void hotstopsAreAddedDeletedAndRaiseTheAlarm() throws Exception {
        // a hotstop screen left for another one disconnects its client and reloads its list no more
        HotstopFragment left = (HotstopFragment) main.getFragmentManager().findFragmentByTag(HotstopFragment.TAG);
        ListView leftList = main.findViewById(R.id.listview_hotstops);
        ListAdapter leftAdapter = leftList.getAdapter();
        open("Routes");
        open("Hotstops");
        Field leftClient = HotstopFragment.class.getDeclaredField("mGoogleApiClient");
        leftClient.setAccessible(true);
        assertFalse(((GoogleApiClient) leftClient.get(left)).isConnected());

        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // With location off, the add item shows a dialog and starts no chooser.
        shadowOf(locationManager).setLocationEnabled(false);
        shadowOf(main).clickMenuItem(R.id.menu_item_add_new_hotstop);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(main.getString(R.string.location_service_disabled),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(locationManager).setLocationEnabled(true);

        // Each hotstop shows its title and an expiry of about 3 hours, and is fenced under its
        // stop tag.
        addHotstop("Johnson Center (North)");
        addHotstop("Vienna Metro (East)");
        assertEquals(List.of("Johnson Center (North)", "Expires in about 3 hr", "Vienna Metro (East)", "Expires in about 3 hr"),
                rows());
        // A TreeSet compares the ids without depending on registration order.
        assertEquals(new TreeSet<>(List.of("jc_no", "vm_ea")), fences());
        // The left screen's adapter is the same object, so adding did not reload the screen that
        // was left.
        assertSame(leftAdapter, leftList.getAdapter());

        // Two hotstops is the limit: a third add starts nothing and shows a toast.
        shadowOf(main).clickMenuItem(R.id.menu_item_add_new_hotstop);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(main.getString(R.string.only_two_alarms_remove_one_to_create_another_), ShadowToast.getTextOfLatestToast());

        ListView list = main.findViewById(R.id.listview_hotstops);
        // Builds the first row's view from the adapter and clicks its delete button, which asks
        // first.
        list.getAdapter().getView(0, null, list).findViewById(R.id.hotstop_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.delete_this_hotstop_), shadowOf(confirm).getMessage().toString());
        // Nothing is deleted before the positive button: still two rows of two texts each.
        assertEquals(4, rows().size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so any work posted by the confirm has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Vienna Metro (East)", "Expires in about 3 hr"), rows());
        // Deleting a hotstop also removes its fence.
        assertEquals(new TreeSet<>(List.of("vm_ea")), fences());

        // The device comes to Vienna Metro (East): its fence starts the service, which opens the alarm.
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(LocationServices.API).build();
        client.connect();
        LocationServices.FusedLocationApi.setMockMode(client, true);
        Location here = new Location("mock");
        here.setLatitude(38.8313);
        here.setLongitude(-77.2961);
        LocationServices.FusedLocationApi.setMockLocation(client, here);
        Intent fence = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceTransitionIntentService.class.getName(), fence.getComponent().getClassName());
        // handleIntent runs onHandleIntent on the test thread, so the alarm start can be read
        // right after.
        Robolectric.buildIntentService(GeofenceTransitionIntentService.class, fence).create().handleIntent();
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertTrue((alarm.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Pausing main lets the later resume show the list as it is after the alarm.
        controller.pause();
        AlarmActivity alarmActivity = Robolectric.buildActivity(AlarmActivity.class, alarm).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestApp.texts(alarmActivity.getWindow().getDecorView()).contains("Vienna Metro (East)"));
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        // The alarm vibrates while it is shown; its button cancels the vibration and finishes the
        // alarm.
        assertTrue(shadowOf(vibrator).isVibrating());
        alarmActivity.findViewById(R.id.hotstop_alarm_button).performClick();
        assertTrue(shadowOf(vibrator).isCancelled());
        assertTrue(alarmActivity.isFinishing());

        controller.resume();
        // After the alarm, the triggered hotstop no longer appears in the list.
        assertEquals(List.of(), rows());
    }

    private void open(String title) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (title.equals(((DrawerItem) drawer.getAdapter().getItem(i)).title)) {
                // Every item with the title is clicked, with its built view and its position as
                // id; the looper is then idled so the fragment switch completes.
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Add, pick the stop on the map, and hand the result back as the system would. */
    private void addHotstop(String title) {
        shadowOf(main).clickMenuItem(R.id.menu_item_add_new_hotstop);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseHotstopMapActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(ChooseHotstopMapActivity.class, started.intent).setup().get();
        // The chooser adds the map fragment with its class name as the tag.
        GoogleMap map = ((StopsMapFragment) chooser.getFragmentManager()
                .findFragmentByTag(StopsMapFragment.class.getName())).getMap();
        // Markers appear only after the camera-driven background stop load answers, so this waits
        // for them.
        TestApp.waitFor(() -> !map.getMarkers().isEmpty());
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                // Tapping the named marker picks that stop, and the chooser is expected to finish
                // with RESULT_OK at once.
                map.performMarkerClick(marker);
            }
        }
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Passing started.intent matches the pending request, so main receives the result as
        // onActivityResult would.
        shadowOf(main).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the hotstop list's rows. */
    private List<String> rows() {
        ListView list = main.findViewById(R.id.listview_hotstops);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row adds all its texts, here two per hotstop: the title, then the expiry.
            texts.addAll(TestApp.texts(adapter.getView(i, null, list)));
        }
        return texts;
    }

    private static TreeSet<String> fences() {
        return new TreeSet<>(LocationServices.GeofencingApi.getRegisteredRequestIds());
    }
}
