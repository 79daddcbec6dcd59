/*
 * Tests the home-screen widget through Robolectric's ShadowAppWidgetManager. A widget is created,
 * WidgetConfigureActivity is configured by clicking a marker on the StopsMapFragment's map, and
 * the widget view is then checked for the stop name and two arrivals. Arrivals are refreshed by
 * running WidgetService offline and by the update broadcast, and a tap on the stop opens stop
 * detail. The second test backs out of configuration and checks that nothing is stored. configure
 * builds the activity from an ACTION_APPWIDGET_CONFIGURE intent carrying the widget id, and text
 * reads one TextView of the widget view.
 */
package com.dorlavex.gmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorlavex.transitcore.activities.StopDetailActivity;
import com.dorlavex.transitcore.activities.WidgetConfigureActivity;
import com.dorlavex.transitcore.fragments.StopsMapFragment;
import com.dorlavex.transitcore.receivers.TransitAppWidgetProvider;
import com.dorlavex.transitcore.services.WidgetService;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget, configured with a stop picked on the map. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * One arrival: a word, a colon, then "due" or minutes with no space, such as "green:4min"; the
     * widget line joins two with ", ".
     */
    private static final String ARRIVAL = "\\w+:(due|\\d+min)";
    private Application app;
    private String feed;
    /**
     * Creates the widgets and returns the view inflated for each id.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        feed = TestApp.startFeed();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void aConfiguredWidgetShowsItsStopsNextArrivalsRefreshesAndOpensStopDetail() {
        int id = widgets.createWidget(TransitAppWidgetProvider.class, R.layout.layout_appwidget);
        WidgetConfigureActivity configure = configure(id).get();
        GoogleMap map = ((StopsMapFragment) configure.getFragmentManager()
                .findFragmentByTag(StopsMapFragment.class.getName())).getMap();
        // Markers appear only once the stops have loaded.
        TestApp.waitFor(() -> !map.getMarkers().isEmpty());
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals("Fenwick Library (North)")) {
                // Clicking the marker selects the stop; every marker with that title is clicked.
                map.performMarkerClick(marker);
            }
        }
        assertEquals("Fenwick Library (North)", ((TextView) configure.findViewById(R.id.tvSelectedStop)).getText().toString());
        configure.findViewById(R.id.btnOk).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(configure.isFinishing());
        // The stored widget map, keyed by widget id, holds "1002" as the chosen stop's id.
        assertEquals("1002", SharedPreferenceHelper.getWidgetMap(app).get(id).mStopId);
        View widget = widgets.getViewFor(id);
        assertEquals("Fenwick Library (North)", text(widget, R.id.widget_textView1));
        TestApp.waitFor(() -> text(widget, R.id.widget_textView2).matches(ARRIVAL + ", " + ARRIVAL));

        // the widget's button runs WidgetService: with the feed unreachable it shows the no-connection text
        widget.findViewById(R.id.widget_btn).performClick();
        // The shadow only records the started service, so the test builds and runs it itself
        // below.
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), refresh.getComponent().getClassName());
        System.setProperty("transit.feed.url", "http://127.0.0.1:1/service/publicXMLFeed");
        try {
            // create and then startCommand with flags 0 and start id 1 run one update while the
            // feed is unreachable.
            Robolectric.buildService(WidgetService.class, refresh).create().startCommand(0, 1);
            TestApp.waitFor(() -> text(widget, R.id.widget_textView2).equals(app.getString(R.string.no_internet_connection)));
        } finally {
            System.setProperty("transit.feed.url", feed);
        }
        // the widgets' update broadcast (onUpdate) loads the arrivals again
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, TransitAppWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        TestApp.waitFor(() -> text(widget, R.id.widget_textView2).matches(ARRIVAL + ", " + ARRIVAL));

        // tapping the stop opens its stop detail
        widget.findViewById(R.id.widget_textView1).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), open.getComponent().getClassName());
        // The intent carries stop id 2, the id the other tests use to open Fenwick Library
        // (North).
        assertEquals(2, open.getIntExtra("stopId", 0));
    }

    @Test
    public void leavingTheConfigurationWithoutAStopAddsNoWidget() {
        int id = widgets.createWidget(TransitAppWidgetProvider.class, R.layout.layout_appwidget);
        ActivityController<WidgetConfigureActivity> configure = configure(id);
        // OK stays GONE until a stop is picked.
        assertEquals(View.GONE, configure.get().findViewById(R.id.btnOk).getVisibility());
        configure.get().onBackPressed();
        assertTrue(configure.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure.get()).getResultCode());
        // Backing out gives RESULT_CANCELED and stores no stop for the id, and the update request
        // below must handle that missing entry without throwing.
        assertFalse(SharedPreferenceHelper.getWidgetMap(app).containsKey(id));
        // an update request for the widget, which has no stored stop, is ignored
        Robolectric.buildIntentService(WidgetService.class, new Intent(WidgetService.ACTION_UPDATE_PREDICTIONS_REQUEST)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).create().handleIntent();
    }

    private ActivityController<WidgetConfigureActivity> configure(int id) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup drives the activity through create, start and resume, so the map fragment is in
        // place before the test looks it up.
        return Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
