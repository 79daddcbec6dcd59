/*
 * Checks the map screens against rows read straight from the app's SQLite asset database, so
 * expected values come from the data and are not copied into the test. The route path test
 * compares each polyline's points and each marker title with the database, then checks that the
 * camera frames a fixed box. Both Near me tests share checkStopsInView: it compares marker titles
 * with the stops inside the visible bounds, moves the camera, and compares again. A last test runs
 * the app's content URIs through the resolver and compares the results with equivalent SQL.
 */
package com.dorlavex.gmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.transitcore.activities.RoutePathMapActivity;
import com.dorlavex.transitcore.activities.StopDetailActivity;
import com.dorlavex.transitcore.fragments.NearmeAmazonMapFragment;
import com.dorlavex.transitcore.fragments.NearmeMapFragment;
import com.dorlavex.transitcore.fragments.NearmeMarkerDialogFragment;
import com.dorlavex.transitcore.models.DrawerItem;
import com.dorlavex.transitcore.utilities.ContentUriHelper;
import com.dorlavex.transitcore.utilities.IntentHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Supplier;

/** The route path map, and Near me on Google's and Amazon's maps. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * Set before every test, and used to start intents and to reach the content resolver.
     */
    private Application app;

    @Before
    public void setUp() {
        TestApp.startFeed();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void routePathMapDrawsTheRoutesPathsAndStops() {
        // The helper starts the activity from the application context, and the recorded intent,
        // carrying routeId 3, is then used to build the activity under test.
        IntentHelper.startRoutePathMapActivity(app, 3, "test");
        Intent intent = shadowOf(app).getNextStartedActivity();
        RoutePathMapActivity activity = Robolectric.buildActivity(RoutePathMapActivity.class, intent).setup().get();
        GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.route_path_map_fragment)).getMap();

        List<List<String>> expected = new ArrayList<>();
        // One expected list per Blue Line path in path _id order, each holding that path's points
        // as "lat,lon" strings in point order.
        for (String path : db("select _id from paths where route__tag = 'blue' order by _id")) {
            expected.add(db("select lat, lon from points where path__id = ? order by _id", path));
        }
        List<List<String>> drawn = new ArrayList<>();
        for (Polyline line : map.getPolylines()) {
            List<String> points = new ArrayList<>();
            for (LatLng p : line.getPoints()) {
                // Doubles are formatted the way db() renders REAL cells, so a point such as
                // 38.8243 reads the same on both sides.
                points.add(p.latitude + "," + p.longitude);
            }
            drawn.add(points);
            // Every polyline on this route uses the same colour.
            assertEquals(Color.parseColor("#1565c0"), line.getColor());
        }
        // Comparing whole lists checks the order of the polylines and of their points, not just
        // which ones exist.
        assertEquals(expected, drawn);
        // Both sides are sorted sets, so duplicate titles collapse and marker order does not
        // matter.
        assertEquals(new TreeSet<>(db("select s.title from stops s join routes_stops r on r.stop__tag = s.tag"
                + " where r.route__tag = 'blue'")), titles(map.getMarkers(), Marker::getTitle));
        LatLng target = map.getCameraPosition().target;
        // The camera target must lie strictly inside these bounds.
        assertTrue(target.latitude > 38.82285 && target.latitude < 38.83565);
        assertTrue(target.longitude > -77.31415 && target.longitude < -77.30685);
        LatLngBounds view = map.getProjection().getVisibleRegion().latLngBounds;
        // Both corners of the same box must be in the visible region, so the whole box is on
        // screen.
        assertTrue(view.contains(new LatLng(38.82285, -77.31415)) && view.contains(new LatLng(38.83565, -77.30685)));

        Marker marker = map.getMarkers().get(0);
        map.performMarkerClick(marker);
        // A marker tap opens the marker dialog, and its first text is the marker's title.
        assertEquals(marker.getTitle(), dialogTexts(activity).get(0));
    }

    @Test
    public void nearMeOnGoogleMapShowsTheStopsInView() {
        // Built without draining the looper; openNearMe drains it after the drawer click.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment fragment = openNearMe(main);
        assertTrue(fragment instanceof NearmeMapFragment);
        GoogleMap map = ((NearmeMapFragment) fragment).getMap();
        // Reads the visible bounds afresh on each call, as south-west lat, south-west lon,
        // north-east lat, north-east lon, the order stopsIn expects.
        Supplier<double[]> view = () -> {
            LatLngBounds b = map.getProjection().getVisibleRegion().latLngBounds;
            return new double[] {b.southwest.latitude, b.southwest.longitude, b.northeast.latitude, b.northeast.longitude};
        };
        // The camera move is passed in as a Runnable, so the shared check decides when to run it.
        Marker marker = (Marker) checkStopsInView(map::getMarkers, m -> ((Marker) m).getTitle(), view,
                () -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.8243, -77.3130), 17)));

        map.performMarkerClick(marker);
        List<String> texts = dialogTexts(main);
        assertEquals(marker.getTitle(), texts.get(0));
        // The dialog's second text is the stop's routesCsv column taken verbatim.
        assertEquals(db("select routesCsv from stops where title = ?", marker.getTitle()),
                texts.subList(1, 2));
        TextView rides = dialog(main).getDialog().findViewById(R.id.tvNextrides);
        // Next rides arrive from the feed later, so this waits until the view is shown.
        TestApp.waitFor(() -> rides.getVisibility() == View.VISIBLE);
        // Two entries labelled blue, each "due" or a minute count, with a trailing space, as in
        // "blue 3min, blue due ".
        assertTrue(rides.getText().toString(), rides.getText().toString().matches("blue (due|\\d+min), blue (due|\\d+min) "));

        dialog(main).getDialog().findViewById(R.id.btnMore).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), more.getComponent().getClassName());
        // The intent's stopId must equal the _id of the stop row with the tapped title.
        assertEquals(db("select _id from stops where title = ?", marker.getTitle()),
                List.of(String.valueOf(more.getIntExtra("stopId", -1))));
    }

    @Test
    public void nearMeOnAmazonMapShowsTheStopsInView() {
        // Records an installer for the app's package; with it the Near me entry yields
        // NearmeAmazonMapFragment, and without it (the Google test) NearmeMapFragment.
        app.getPackageManager().setInstallerPackageName("com.dorlavex.gmu", "com.amazon.venezia");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment fragment = openNearMe(main);
        assertTrue(fragment instanceof NearmeAmazonMapFragment);
        com.amazon.geo.mapsv2.AmazonMap map = ((NearmeAmazonMapFragment) fragment).getMap();
        Supplier<double[]> view = () -> {
            com.amazon.geo.mapsv2.model.LatLngBounds b = map.getProjection().getVisibleRegion().latLngBounds;
            return new double[] {b.southwest.latitude, b.southwest.longitude, b.northeast.latitude, b.northeast.longitude};
        };
        // The Amazon map types mirror Google's, so the same shared check runs with casts to
        // Amazon's Marker.
        com.amazon.geo.mapsv2.model.Marker marker = (com.amazon.geo.mapsv2.model.Marker) checkStopsInView(map::getMarkers,
                m -> ((com.amazon.geo.mapsv2.model.Marker) m).getTitle(), view,
                () -> map.moveCamera(com.amazon.geo.mapsv2.CameraUpdateFactory.newLatLngZoom(
                        new com.amazon.geo.mapsv2.model.LatLng(38.8243, -77.3130), 17)));

        map.performMarkerClick(marker);
        assertEquals(marker.getTitle(), dialogTexts(main).get(0));
    }

    /**
     * The markers are the stops in view, at the start and after the camera moves to the Blue
     * Line's south end; returns a marker of that part.
     */
    private Object checkStopsInView(Supplier<List<?>> markers, Function<Object, String> title,
            Supplier<double[]> view, Runnable moveSouth) {
        // Markers appear asynchronously, so this waits until at least one exists.
        TestApp.waitFor(() -> !markers.get().isEmpty());
        TreeSet<String> all = titles(markers.get(), title);
        // Every stop inside the current bounds has a marker, and no marker is outside them.
        assertEquals(stopsIn(view.get()), all);

        // The snapshot must be taken before moveSouth runs, because the wait below compares the
        // new marker list against it.
        List<?> before = markers.get();
        moveSouth.run();
        // Waits for a marker list that differs from the snapshot; an equal list keeps it waiting.
        TestApp.waitFor(() -> !markers.get().equals(before));
        TreeSet<String> south = titles(markers.get(), title);
        assertEquals(stopsIn(view.get()), south);
        // The south view must differ from the first one, hold a southern stop and lack the named
        // northern one, which shows that the camera moved.
        assertNotEquals(all, south);
        assertTrue(south.contains("Housing South (Inbound)"));
        assertFalse(south.contains("Johnson Center (North)"));
        // The first marker of the southern view goes back to the caller for the tap checks.
        return markers.get().get(0);
    }

    /**
     * Clicks the drawer row titled Near me, with its fresh view and its position as id, then
     * drains the looper so that the map fragment is committed. Both kinds of map fragment are
     * looked up under NearmeMapFragment.TAG.
     */
    private static Fragment openNearMe(Activity main) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if ("Near me".equals(((DrawerItem) drawer.getAdapter().getItem(i)).title)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentByTag(NearmeMapFragment.TAG);
    }

    private static DialogFragment dialog(Activity activity) {
        // Finds the marker dialog by its tag; the result is null if it has not been shown.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(NearmeMarkerDialogFragment.TAG);
    }

    @Test
    public void stopAndRouteQueriesTakeAllColumnsTheCallersSelectionAndOrder() {
        // a null projection asks for all columns: the stop's routes, and its directions with their own _id
        assertEquals(db("select title from routes where tag in (select route__tag from routes_stops where stop__tag = 'jc_no') order by _id"),
                column(ContentUriHelper.getRouteUriForStop(1, app), null, "title", null, null, null));
        // The caller's selection and argument narrow the stop's routes down to the one tagged
        // gold.
        assertEquals(List.of("Gold Line"),
                column(ContentUriHelper.getRouteUriForStop(1, app), null, "title", "tag = ?", new String[] {"gold"}, null));
        // The caller's descending order on directions._id is applied as given, and the expected
        // SQL sorts the same way.
        assertEquals(db("select d._id from directions d join directions_stops ds on d.tag = ds.direction__tag"
                        + " where ds.stop__tag = 'jc_no' order by d._id desc"),
                column(ContentUriHelper.getDirectionUriAtStop(1, app), null, "_id", null, null, "directions._id DESC"));
        // the stops of route 1 filtered and sorted as asked
        assertEquals(db("select s.title from stops s join routes_stops rs on s.tag = rs.stop__tag"
                        + " where rs.route__tag = 'green' and s.title like ? order by s.title desc", "%South%"),
                column(ContentUriHelper.getStopsAtRoute(1, app), new String[] {"stops.title"}, "title",
                        "stops.title LIKE ?", new String[] {"%South%"}, "stops.title DESC"));
    }

    /**
     * Queries through the content resolver and reads one named column from every row.
     * getColumnIndexOrThrow fails the test if that column is missing, which is how a null
     * projection is shown to return all columns.
     */
    private List<String> column(Uri uri, String[] projection, String name, String where, String[] args, String order) {
        List<String> values = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(uri, projection, where, args, order)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }

    /**
     * Drains the looper so the dialog is shown, then gathers the texts of its whole window.
     */
    private static List<String> dialogTexts(Activity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return TestApp.texts(dialog(activity).getDialog().getWindow().getDecorView());
    }

    /**
     * Collects titles into a sorted set, so two markers with the same title count once.
     */
    private static <T> TreeSet<String> titles(List<T> markers, Function<? super T, String> title) {
        TreeSet<String> titles = new TreeSet<>();
        for (T m : markers) {
            titles.add(title.apply(m));
        }
        return titles;
    }

    /**
     * b holds south-west lat, south-west lon, north-east lat, north-east lon; BETWEEN is
     * inclusive, so a stop exactly on the edge counts as in view.
     */
    private static TreeSet<String> stopsIn(double[] b) {
        return new TreeSet<>(db("select title from stops where lat between ? and ? and lon between ? and ?",
                String.valueOf(b[0]), String.valueOf(b[2]), String.valueOf(b[1]), String.valueOf(b[3])));
    }

    /** Each row's columns joined by commas (reals as Java prints them), read straight from the asset database. */
    private static List<String> db(String sql, String... args) {
        // Takes the first file in src/main/assets whose name is "20", then digits, then anything,
        // ending in .db; the path is relative to the directory the tests run from.
        File file = new File("src/main/assets").listFiles((d, n) -> n.matches("^20[0-9]+.*\\.db$"))[0];
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Only cells typed FLOAT go through getDouble; integers and text come from
                    // getString, and a null cell is added as null.
                    row.add(c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(c.getDouble(i)) : c.getString(i));
                }
                // A two-column row of lat and lon reads like "38.8243,-77.313".
                rows.add(String.join(",", row));
            }
        }
        return rows;
    }
}
