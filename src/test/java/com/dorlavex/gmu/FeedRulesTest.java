/*
 * Two groups of checks. The first compares RestUrlHelper's three URL forms as plain strings on a
 * short base. The second runs RouteDetailActivity against a one-off HTTP server that answers every
 * request with five predictions. That test points the transit.feed.url system property at the
 * server for its span, then restores it and stops the server in finally.
 */
package com.dorlavex.gmu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.dorlavex.transitcore.activities.RouteDetailActivity;
import com.dorlavex.transitcore.webservice.RestUrlHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The feed rules that route detail, stop detail and the vehicles map rest on. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    @Before
    public void setUp() {
        TestApp.startFeed();
    }

    @Test
    public void restUrlsOfTheThreeForms() {
        // Base B keeps the expected strings short; tags go in unencoded, in the order agency,
        // route, stop.
        assertEquals("B?command=predictions&a=gmu&r=green&s=jc_no",
                RestUrlHelper.getRestUrlForPredictions("jc_no", "green", "gmu", "B"));
        assertEquals("B?command=predictions&a=gmu&stopId=1001",
                RestUrlHelper.getRestUrlForPredictions("1001", "gmu", "B"));
        // Two route and stop pairs give two stops parameters, in list order.
        assertEquals("B?command=predictionsForMultiStops&a=gmu&stops=green|jc_no&stops=gold|ab_ea",
                RestUrlHelper.getRestUrlForPredictionsMultipleStops(List.of("green", "gold"),
                        List.of("jc_no", "ab_ea"), "gmu", "B"));
    }

    @Test
    public void routeDetailShowsAtMostThreePredictions() throws Exception {
        StringBuilder xml = new StringBuilder("<body><predictions routeTag=\"green\" routeTitle=\"Green Line\""
                + " stopTag=\"fh_no\" stopTitle=\"Fenwick Library (North)\"><direction title=\"Northbound to City Hall\">");
        // Five predictions at 1 to 5 minutes, with seconds 60 times the minutes, all in one
        // direction and each with its own vehicle.
        for (int m = 1; m <= 5; m++) {
            xml.append("<prediction minutes=\"").append(m).append("\" seconds=\"").append(m * 60)
                    .append("\" dirTag=\"green_n\" vehicle=\"v").append(m).append("\"/>");
        }
        byte[] answer = xml.append("</direction></predictions></body>").toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 asks for any free port on loopback; backlog 0 uses the system default.
        HttpServer five = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same answer, so whatever query the activity builds on /feed is
        // served.
        five.createContext("/", exchange -> {
            // The length is the byte count of the UTF-8 answer, not the string length.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        five.start();
        // Saved so the finally block can put the property back.
        String feed = System.getProperty("transit.feed.url");
        // Points the feed URL at the port the server was given.
        System.setProperty("transit.feed.url", "http://127.0.0.1:" + five.getAddress().getPort() + "/feed");
        try {
            // route, direction and stop all given, as favorites and recent items open it
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class)
                    .putExtra("routeId", 1).putExtra("directionId", 1).putExtra("stopId", 2);
            // Five predictions are served, but only three are expected in the list.
            RouteDetailActivity activity = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
            ListView predictions = activity.findViewById(R.id.listViewPredictions);
            TestApp.waitFor(() -> predictions.getAdapter().getCount() > 1);
            assertEquals(1 + 3, predictions.getAdapter().getCount()); // the header and three rows
        } finally {
            System.setProperty("transit.feed.url", feed);
            // stop(0) closes at once without waiting for open exchanges.
            five.stop(0);
        }
    }
}
