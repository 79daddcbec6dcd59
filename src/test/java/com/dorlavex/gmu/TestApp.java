/*
 * Static helpers shared by the test classes. startFeed starts a FeedServer on the first call and
 * publishes its URL through the transit.feed.url system property that the app's requests use.
 * waitFor pumps the main looper while polling a condition, texts gathers visible text depth first,
 * and screenshot renders the decor view to a PNG.
 */
package com.dorlavex.gmu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavex.transitcore.stubs.FeedServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test and start helpers: the feed stand-in on loopback, waiting for background work, the texts
 * on a screen and screenshots.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Starts the feed stand-in once per JVM and points the app at it through the system property
     * that RestClient reads.
     */
    public static synchronized String startFeed() {
        // The property also marks the server as started: once set, later calls return it without
        // starting another, so a caller that changes it must restore it first.
        String url = System.getProperty("transit.feed.url");
        if (url == null) {
            // The first asset .db file whose name starts with "20" and digits feeds the server;
            // with no match, dbs[0] throws.
            File[] dbs = new File("src/main/assets").listFiles((dir, name) -> name.matches("^20[0-9]+.*\\.db$"));
            FeedServer server = new FeedServer(dbs[0].getPath());
            server.start(0);
            url = server.baseUrl();
            System.setProperty("transit.feed.url", url);
        }
        return url;
    }

    /**
     * Runs the main looper until the condition holds, letting background threads (AsyncTasks,
     * the stop loaders, the feed) finish; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline 10000 ms from now; the condition is tested after every idle, including the last
        // one before failing.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The 20 ms pause lets background threads progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every shown text under the view, depth first. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view drops its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1 because createBitmap rejects a zero size, as a window not yet
        // laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
