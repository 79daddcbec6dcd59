/*
 * Fetches real-time transit predictions and vehicle positions over HTTP from an XML feed and turns
 * them into model objects. Each public method builds a request URL, opens a stream through
 * getContentFromUrl and walks the XML with a pull parser, closing the stream in a finally block
 * whether parsing returns or throws. All three prediction methods hand their URL to
 * getPredictionsForUrl, which copies attributes from enclosing elements into each prediction it
 * builds. The base URL is read from a system property on every call, so changing the property
 * affects later requests.
 */
package com.dorlavex.transitcore.webservice;

import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.Vehicle;
import com.dorlavex.transitcore.utilities.L;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RestClient {

     private static final String REST_URL_BASE = "http://webservices.nextbus.com/service/publicXMLFeed";

    /**
     * The feed's base URL. The system property "transit.feed.url", when set, points the app at
     * another server, such as the stand-in on this machine.
     */
    private static String getRestUrlBase() {
        return System.getProperty("transit.feed.url", REST_URL_BASE);
    }

    /**
     * @param urlString
     * @return an InputStream. This is an active input stream and should be
     *         explicitly closed when it is no longer in use.
     * @throws IOException
     */
    private static InputStream getContentFromUrl(final String urlString) throws SocketTimeoutException,
            MalformedURLException, IOException {
        L.log();
        L.log("getContentFromUrl=" + urlString);
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Both limits are 5000 ms, so a slow connect or a stall between reads throws
        // SocketTimeoutException, which callers receive as an IOException.
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(5000);
        urlConnection.setRequestProperty("Accept-encoding", "gzip,deflate, sdch");

        urlConnection.connect();

        InputStream in;
        // HttpURLConnection's getInputStream throws an IOException for error status codes (400 and
        // above), so a server error reaches the catch below rather than being parsed.
        try {
            in = urlConnection.getInputStream();
            // The Accept-encoding set above turns off the platform's own unpacking, so a gzip
            // body is unpacked here.
            in = new BufferedInputStream("gzip".equalsIgnoreCase(urlConnection.getContentEncoding())
                    ? new GZIPInputStream(in) : in);
        } catch (IOException e) {
            // On success the connection stays open until the caller closes the stream.
            urlConnection.disconnect();
            throw e;
        }
        // The stream is buffered, and gzip bodies are unpacked before buffering, so callers always
        // read plain XML bytes.
        return in;
    }

    public static List<Prediction> getMultiPredictionsMultiStop(List<String> routeTags,
            List<String> stopTags, String agencyTag) throws IOException, XmlPullParserException {
        if (routeTags.size() != stopTags.size()) {
            try {
                throw new Exception("inconsistent arrays of routes and stops. " + routeTags.size()
                        + "," + stopTags.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The base URL is passed in so that the system property override also reaches multi-stop
        // requests.
        String predictionsUrl = RestUrlHelper.getRestUrlForPredictionsMultipleStops(routeTags,
                stopTags, agencyTag, getRestUrlBase());

        return getPredictionsForUrl(predictionsUrl);
    }

    /**
     * @param routeTag
     * @param stopTag
     * @param agencyTag
     * @return a list of Predictions
     * @throws org.xmlpull.v1.XmlPullParserException
     *
     * @throws java.io.IOException
     */
    public static List<Prediction> getPredictions(final String routeTag, final String stopTag,
                                                  final String agencyTag) throws XmlPullParserException,
            IOException {
        L.log();

        // The helper takes the stop tag before the route tag, the reverse of this method's
        // parameter order.
        String predictionsUrl = RestUrlHelper.getRestUrlForPredictions(stopTag, routeTag, agencyTag, getRestUrlBase());

        return getPredictionsForUrl(predictionsUrl);
    }

    public static List<Prediction> getPredictions(final String stopId, final String agencyTag)
            throws XmlPullParserException, IOException {
        L.log();

        // This form takes only a stop id, so the returned list may mix several routes that serve
        // that stop.
        String predictionsUrl = RestUrlHelper.getRestUrlForPredictions(stopId, agencyTag, getRestUrlBase());

        return getPredictionsForUrl(predictionsUrl);
    }

    private static List<Prediction> getPredictionsForUrl(String predictionsUrl)
            throws IOException, XmlPullParserException {
        InputStream predictionStream = getContentFromUrl(predictionsUrl);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            // The encoding is forced to UTF-8, so the parser uses it instead of detecting one from
            // the stream.
            String inputEncoding = "UTF-8";
            xpp.setInput(predictionStream, inputEncoding);

            int eventType = xpp.getEventType();
            List<Prediction> predictions = new ArrayList<Prediction>();
            // These context values start empty, so a prediction that appears before any
            // predictions or direction element gets empty strings for them.
            Prediction prediction = null;
            String agencyTitle = "";
            String routeTag = "";
            String routeTitle = "";
            String stopTitle = "";
            String stopTag = "";
            String directionTitle = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equalsIgnoreCase("predictions")) {
                            // getAttributeValue returns null when an attribute is absent, so a
                            // predictions element lacking one sets that context value to null for
                            // every prediction beneath it.
                            agencyTitle = xpp.getAttributeValue(null, "agencyTitle");
                            routeTitle = xpp.getAttributeValue(null, "routeTitle");
                            routeTag = xpp.getAttributeValue(null, "routeTag");
                            stopTitle = xpp.getAttributeValue(null, "stopTitle");
                            stopTag = xpp.getAttributeValue(null, "stopTag");
                        } else if (xpp.getName().equalsIgnoreCase("direction")) {
                            // The direction title is not reset when a new predictions element
                            // starts, so predictions under a later predictions element keep the
                            // previous title until another direction element appears.
                            directionTitle = xpp.getAttributeValue(null, "title");
                        } else if (xpp.getName().equalsIgnoreCase("prediction")) {
                            prediction = new Prediction();

                            prediction.agencyTitle = agencyTitle;
                            prediction.routeTag = routeTag;
                            prediction.routeTitle = routeTitle;
                            prediction.stopTitle = stopTitle;
                            prediction.stopTag = stopTag;
                            prediction.directionTitle = directionTitle;

                            // Timing fields are stored as raw attribute strings with no numeric
                            // parsing, so a missing attribute simply leaves the field null.
                            prediction.epochTime = xpp.getAttributeValue(null, "epochTime");
                            prediction.seconds = xpp.getAttributeValue(null, "seconds");
                            prediction.minutes = xpp.getAttributeValue(null, "minutes");
                            prediction.isDeparture = xpp.getAttributeValue(null, "isDeparture");
                            prediction.affectedByLayover = xpp.getAttributeValue(null, "affectedByLayover");
                            prediction.branch = xpp.getAttributeValue(null, "branch");
                            prediction.dirTag = xpp.getAttributeValue(null, "dirTag");
                            prediction.vehicle = xpp.getAttributeValue(null, "vehicle");
                            prediction.block = xpp.getAttributeValue(null, "block");
                            prediction.tripTag = xpp.getAttributeValue(null, "tripTag");
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        // The object built at the matching start tag is added only here, so a
                        // self-closing prediction element still yields exactly one entry.
                        if (xpp.getName().equalsIgnoreCase("prediction")) {
                            predictions.add(prediction);
                        }
                        break;
                }
                // next() also reports text and other events, which the switch ignores.
                eventType = xpp.next();
            }
            return predictions;
        } finally {
            // Runs on return and on any parser or IO exception, releasing the connection that
            // getContentFromUrl left open.
            predictionStream.close();
        }
    }

    /**
     * @param routeTag
     * @param agencyTag
     * @return List<Vehicle>
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static List<Vehicle> getVehicleLocations(String routeTag, String agencyTag)
            throws XmlPullParserException, IOException {
        L.log();
        List<Vehicle> vehicles = null;
        Vehicle vehicle = null;
        // The route and agency tags are inserted into the query exactly as given.
        String vehicleLocationUrl = getRestUrlBase() + "?command=vehicleLocations&a="
                + agencyTag + "&r=" + routeTag + "&t=0";
        L.log(vehicleLocationUrl);
        InputStream vehicleLocationStream = getContentFromUrl(vehicleLocationUrl);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            // A null encoding lets the parser work out the encoding from the XML declaration or
            // the byte stream itself.
            xpp.setInput(vehicleLocationStream, null);
            int eventType = xpp.getEventType();

            vehicles = new ArrayList<Vehicle>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Unlike predictions, a vehicle is complete at its start tag, so it is
                        // added to the list immediately and end tags are ignored.
                        if (xpp.getName().equalsIgnoreCase("vehicle")) {
                            vehicle = new Vehicle();
                            vehicle._id = xpp.getAttributeValue(null, "id");
                            vehicle.routeTag = xpp.getAttributeValue(null, "routeTag");
                            vehicle.dirTag = xpp.getAttributeValue(null, "dirTag");
                            String latString = xpp.getAttributeValue(null, "lat");
                            // Double.valueOf throws NumberFormatException (or NullPointerException
                            // when the attribute is missing); nothing here catches it, so one
                            // malformed vehicle ends the whole call, with the finally block still
                            // closing the stream.
                            vehicle.lat = Double.valueOf(latString);
                            String lonString = xpp.getAttributeValue(null, "lon");
                            vehicle.lon = Double.valueOf(lonString);
                            String secsSinceReportString = xpp
                                    .getAttributeValue(null, "secsSinceReport");
                            // secsSinceReport must be a whole number; text such as "12.5" throws
                            // NumberFormatException.
                            vehicle.secsSinceReport = Integer.valueOf(secsSinceReportString);
                            String predictableString = xpp.getAttributeValue(null, "predictable");
                            // parseBoolean returns true only for "true" in any letter case; a
                            // missing or other value gives false instead of failing.
                            vehicle.predictable = Boolean.parseBoolean(predictableString);
                            String headingString = xpp.getAttributeValue(null, "heading");
                            // The heading must also be an integer string; a value such as "90.0"
                            // throws.
                            vehicle.heading = Integer.valueOf(headingString);
                            vehicles.add(vehicle);
                        }
                        break;
                }
                eventType = xpp.next();
            }

            // An empty list means the document held no vehicle elements.
            return vehicles;
        } finally {
            vehicleLocationStream.close();
        }
    }

}
