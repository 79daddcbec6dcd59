/*
 * Native graphics mode makes the screenshot hold real rendered pixels. The run follows at most one
 * started activity, so a screen that starts yet another one is not reached.
 */
package com.dorlavex.gmu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app under Robolectric (see the README): the feed stand-in on loopback, then the
 * launcher activity, or the screen that a VIEW link in -Dlink opens. Prints the screen's texts and
 * saves a screenshot to target/screenshot.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The value startFeed returns is printed so the feed address in use can be seen.
        System.out.println("feed stand-in: " + TestApp.startFeed());
        String link = System.getProperty("link");
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Only the first activity that MainActivity started is built, from its own intent, so the
        // report shows the screen the link led to.
        if (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // A fixed pause lets background loads finish before the texts and pixels are read.
        Thread.sleep(1500);
        TestApp.waitFor(() -> true);
        System.out.println("screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        for (String text : TestApp.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        // The path is relative to the process's working directory.
        File png = new File("target/screenshot.png");
        TestApp.screenshot(activity, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
