// Stand-in for the agency's public XML arrival feed ("publicXMLFeed"), which
// cannot be reached here. It is a small HTTP server on loopback (127.0.0.1) that answers the
// commands the app sends (predictions, vehicleLocations), computed from the app's own asset
// database and the clock: vehicles move along each direction's stops.
package com.dorlavex.transitcore.stubs;

import org.sqlite.SQLiteConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The arrival feed stand-in. Timing model: every direction shown in the app (useForUI = 'true')
 * runs {@link #VEHICLES_PER_DIRECTION} vehicles, evenly spaced along a loop over its stops in
 * directions_stops order; each hop between consecutive stops (and from the last stop back to the
 * first) takes {@link #HOP_MILLIS}. Vehicle k's place at time t is (t + k * loop / vehicles) modulo
 * the loop time, interpolated between the two stops of its hop. A prediction is the time until a
 * vehicle reaches the stop, floored to seconds and minutes; at most {@link #MAX_PREDICTIONS} per
 * direction, soonest first.
 */
public class FeedServer {

    /** Vehicles running on each shown direction, evenly spaced along its loop. */
    public static final int VEHICLES_PER_DIRECTION = 2;
    /** Running time from one stop of a direction to the next, and from its last stop to its first. */
    public static final long HOP_MILLIS = 2 * 60 * 1000L;
    /** Most predictions given per direction at a stop. */
    public static final int MAX_PREDICTIONS = 3;
    /** The path of {@link #baseUrl()} (any path is answered the same way). */
    public static final String PATH = "/service/publicXMLFeed";

    private record Stop(String tag, String title, String stopId, double lat, double lon) { }

    private record Direction(String tag, String title, String routeTag, String branch, List<Stop> stops) { }

    private final String dbPath;
    private final String agencyTag;
    private final String agencyTitle;
    private final Map<String, String> routeTitles = new HashMap<>();
    private final Map<String, Stop> stops = new LinkedHashMap<>();
    private final Map<String, List<String>> routesByStop = new HashMap<>();
    private final List<Direction> directions = new ArrayList<>();
    private ServerSocket socket;

    /**
     * A feed over the given asset database, on the system clock.
     *
     * @param dbPath path of the agency's SQLite database, whose name "&lt;version&gt;_&lt;agency&gt;.db"
     *               gives the agency tag (answered for parameter a) and title ("GMU Transit")
     * @throws IllegalStateException when the database cannot be read
     */
    public FeedServer(String dbPath) {
        this.dbPath = dbPath;
        this.agencyTag = new File(dbPath).getName().replaceFirst("^[0-9]+_", "").replaceFirst("\\.db$", "");
        this.agencyTitle = agencyTag.toUpperCase(Locale.US) + " Transit";
        load();
    }

    /**
     * Starts serving on 127.0.0.1, each connection on its own daemon thread.
     *
     * @param port the port to bind, or 0 for any free port
     * @return the bound port
     * @throws UncheckedIOException when the port cannot be bound
     */
    public synchronized int start(int port) {
        try {
            socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ServerSocket listening = socket;
        daemon(() -> accept(listening), "FeedServer-" + listening.getLocalPort());
        return listening.getLocalPort();
    }

    /**
     * @return the feed's URL without query, e.g. "http://127.0.0.1:PORT/service/publicXMLFeed"
     */
    public synchronized String baseUrl() {
        if (socket == null) {
            throw new IllegalStateException("not started");
        }
        return "http://127.0.0.1:" + socket.getLocalPort() + PATH;
    }

    private void load() {
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly(true);
        try (Connection c = config.createConnection("jdbc:sqlite:" + dbPath)) {
            for (String[] row : rows(c, "SELECT tag, title FROM routes ORDER BY _id")) {
                routeTitles.put(row[0], row[1]);
            }
            for (String[] row : rows(c, "SELECT tag, title, stopId, lat, lon FROM stops ORDER BY _id")) {
                stops.put(row[0], new Stop(row[0], row[1], row[2], Double.parseDouble(row[3]),
                        Double.parseDouble(row[4])));
            }
            for (String[] row : rows(c, "SELECT route__tag, stop__tag FROM routes_stops ORDER BY _id")) {
                routesByStop.computeIfAbsent(row[1], k -> new ArrayList<>()).add(row[0]);
            }
            for (String[] row : rows(c, "SELECT tag, title, route__tag, branch FROM directions"
                    + " WHERE useForUI = ? ORDER BY _id", "true")) {
                Direction d = new Direction(row[0], row[1], row[2], row[3], new ArrayList<>());
                for (String[] stopRow : rows(c, "SELECT stop__tag FROM directions_stops"
                        + " WHERE direction__tag = ? ORDER BY _id", d.tag())) {
                    if (stops.containsKey(stopRow[0])) {
                        d.stops().add(stops.get(stopRow[0]));
                    }
                }
                if (!d.stops().isEmpty()) {
                    directions.add(d);
                }
            }
        } catch (SQLException | RuntimeException e) {
            throw new IllegalStateException("cannot read " + dbPath, e);
        }
    }

    /** Every row of the query, its columns as strings. */
    private static List<String[]> rows(Connection c, String sql, String... params) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            List<String[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    String[] row = new String[columns];
                    for (int i = 0; i < columns; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    /** Runs the task on a new daemon thread. */
    private static void daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Serves connections in parallel: the app opens a second one before it uses the first. */
    private void accept(ServerSocket listening) {
        while (!listening.isClosed()) {
            try {
                Socket client = listening.accept();
                daemon(() -> handle(client), "FeedServer-request");
            } catch (IOException e) {
                // a failed accept: the loop condition decides
            }
        }
    }

    /** Answers one request ("GET /path?query HTTP/1.1"), uncompressed, then closes the connection. */
    private void handle(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            for (String header = requestLine; header != null && !header.isEmpty(); header = in.readLine()) {
                // the headers (Accept-encoding too) change nothing
            }
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2) {
                return;
            }
            String target = parts[1];
            int q = target.indexOf('?');
            String xml;
            try {
                xml = answer(parseQuery(q < 0 ? "" : target.substring(q + 1)), System.currentTimeMillis());
            } catch (RuntimeException e) {
                xml = error("Bad request: " + e.getMessage());
            }
            byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // the client went away or stayed silent: nothing to answer
        }
    }

    private String answer(Map<String, List<String>> query, long now) {
        String command = first(query, "command");
        // An unknown or missing agency still gets predictions elements here, just with no
        // direction inside. The live feed answers an invalid a parameter with an Error element
        // instead.
        boolean agencyKnown = agencyTag.equals(first(query, "a"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body>");
        String stopId = first(query, "stopId");
        if ("predictions".equals(command) && stopId != null) {
            int before = xml.length();
            for (Stop stop : stops.values()) {
                if (stopId.equals(stop.stopId())) {
                    for (String routeTag : routesByStop.getOrDefault(stop.tag(), Collections.emptyList())) {
                        predictions(xml, agencyKnown, routeTag, stop.tag(), now);
                    }
                }
            }
            if (xml.length() == before) {
                predictions(xml, false, null, null, now);
            }
        } else if ("predictions".equals(command)) {
            predictions(xml, agencyKnown, first(query, "r"), first(query, "s"), now);
        } else if ("vehicleLocations".equals(command)) {
            // Any t parameter is ignored, so every vehicle of the route is always listed. The live
            // feed lists only the vehicles reported since time t.
            String routeTag = first(query, "r");
            if (agencyKnown && routeTitles.containsKey(routeTag)) {
                for (Direction d : directions) {
                    if (d.routeTag().equals(routeTag)) {
                        vehicles(xml, d, now);
                    }
                }
                xml.append("<lastTime").append(attr("time", now)).append("/>");
            }
        } else {
            return error("Command \"" + command + "\" is not a valid command.");
        }
        return xml.append("</body>\n").toString();
    }

    /** Appends one predictions element, with a direction element per shown direction that has some. */
    private void predictions(StringBuilder xml, boolean agencyKnown, String routeTag, String stopTag,
            long now) {
        Stop stop = stopTag == null ? null : stops.get(stopTag);
        xml.append("<predictions").append(attr("agencyTitle", agencyTitle))
                .append(attr("routeTitle", routeTag == null ? null : routeTitles.get(routeTag)))
                .append(attr("routeTag", routeTag)).append(attr("stopTag", stopTag))
                .append(attr("stopTitle", stop == null ? null : stop.title())).append(">");
        for (Direction d : directions) {
            boolean served = agencyKnown && stop != null && d.routeTag().equals(routeTag);
            List<long[]> arrivals = served ? arrivals(d, stop, now) : Collections.emptyList();
            // A direction with no arrivals is left out entirely. The live feed names such a
            // route's direction in a dirTitleBecauseNoPredictions attribute instead.
            if (arrivals.isEmpty()) {
                continue;
            }
            xml.append("<direction").append(attr("title", d.title())).append(">");
            for (long[] a : arrivals) {
                long seconds = a[0] / 1000;
                String vehicle = d.tag() + "-" + (a[1] + 1);
                // isDeparture and affectedByLayover are always false here, whereas the live feed
                // sets them for each prediction.
                xml.append("<prediction").append(attr("epochTime", now + seconds * 1000))
                        .append(attr("seconds", seconds)).append(attr("minutes", seconds / 60))
                        .append(attr("isDeparture", "false")).append(attr("affectedByLayover", "false"))
                        .append(attr("branch", d.branch())).append(attr("dirTag", d.tag()))
                        .append(attr("vehicle", vehicle)).append(attr("block", vehicle))
                        .append(attr("tripTag", d.tag() + "_" + a[2])).append("/>");
            }
            xml.append("</direction>");
        }
        xml.append("</predictions>");
    }

    /**
     * The next arrivals at the stop on the direction, soonest first, each {milliseconds from now,
     * vehicle index, trip number (the vehicle's loop count when it reaches the stop)}.
     */
    private List<long[]> arrivals(Direction d, Stop stop, long now) {
        long loop = HOP_MILLIS * d.stops().size();
        List<long[]> arrivals = new ArrayList<>();
        for (int k = 0; k < VEHICLES_PER_DIRECTION; k++) {
            long progress = progress(d, k, now);
            for (int j = 0; j < d.stops().size(); j++) {
                if (d.stops().get(j) == stop) {
                    long next = Math.floorMod(j * HOP_MILLIS - progress, loop);
                    for (int m = 0; m < MAX_PREDICTIONS; m++) {
                        long in = next + m * loop;
                        arrivals.add(new long[] {in, k, Math.floorDiv(progress + in, loop)});
                    }
                }
            }
        }
        arrivals.sort(Comparator.comparingLong(a -> a[0]));
        return arrivals.subList(0, Math.min(MAX_PREDICTIONS, arrivals.size()));
    }

    /** Milliseconds that vehicle k has run on the direction's loop at time now. */
    private static long progress(Direction d, int k, long now) {
        return now + k * (HOP_MILLIS * d.stops().size() / VEHICLES_PER_DIRECTION);
    }

    /** Appends the direction's vehicles, each interpolated between the two stops of its hop. */
    private void vehicles(StringBuilder xml, Direction d, long now) {
        int n = d.stops().size();
        for (int k = 0; k < VEHICLES_PER_DIRECTION; k++) {
            long place = Math.floorMod(progress(d, k, now), HOP_MILLIS * n);
            int hop = (int) (place / HOP_MILLIS);
            double f = (place % HOP_MILLIS) / (double) HOP_MILLIS;
            Stop from = d.stops().get(hop);
            Stop to = d.stops().get((hop + 1) % n);
            double lat = from.lat() + f * (to.lat() - from.lat());
            double lon = from.lon() + f * (to.lon() - from.lon());
            // secsSinceReport is always 0 and predictable always true, because each position is
            // computed for this very instant. The live feed gives the age of each vehicle's last
            // reported fix and marks vehicles it cannot predict.
            xml.append("<vehicle").append(attr("id", d.tag() + "-" + (k + 1)))
                    .append(attr("routeTag", d.routeTag())).append(attr("dirTag", d.tag()))
                    .append(attr("lat", String.format(Locale.US, "%.6f", lat)))
                    .append(attr("lon", String.format(Locale.US, "%.6f", lon)))
                    .append(attr("secsSinceReport", "0")).append(attr("predictable", "true"))
                    .append(attr("heading", heading(from, to))).append("/>");
        }
    }

    /** The initial bearing from one stop to the next, in whole degrees 0..359 (0 when they coincide). */
    private static int heading(Stop from, Stop to) {
        double lat1 = Math.toRadians(from.lat());
        double lat2 = Math.toRadians(to.lat());
        double dLon = Math.toRadians(to.lon() - from.lon());
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return x == 0 && y == 0 ? 0 : Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(y, x))), 360);
    }

    private static String error(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body><Error shouldRetry=\"false\">"
                + escape(message) + "</Error></body>\n";
    }

    /** The query's parameters, decoded, each with all its values in order. */
    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new HashMap<>();
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            if (!part.isEmpty()) {
                String key = eq < 0 ? part : part.substring(0, eq);
                String value = eq < 0 ? "" : part.substring(eq + 1);
                query.computeIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String key) {
        return query.containsKey(key) ? query.get(key).get(0) : null;
    }

    /** An attribute with a leading space; a null value is written empty. */
    private static String attr(String name, Object value) {
        return " " + name + "=\"" + escape(value == null ? "" : value.toString()) + "\"";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
