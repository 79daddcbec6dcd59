/*
 * Background service that refreshes the prediction text of one home-screen widget on request. An
 * intent carrying ACTION_UPDATE_PREDICTIONS_REQUEST and a widget id is looked up in the stored
 * widget-to-stop map. If that widget still belongs to TransitAppWidgetProvider and has a stop, its
 * text is first set to a wait message and then replaced by the fetched predictions or an error
 * message. IntentService runs onHandleIntent on a worker thread, so the blocking fetch stays off
 * the main thread.
 */
package com.dorlavex.transitcore.services;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.widget.RemoteViews;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.receivers.TransitAppWidgetProvider;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class WidgetService extends IntentService {

    private final static String TAG = WidgetService.class.getSimpleName();

    /**
     * Callers must set this action on the intent; any other action is ignored.
     */
    public final static String ACTION_UPDATE_PREDICTIONS_REQUEST = "com.dorlavex.transitcore.updateprediction";

    public WidgetService(String name) {
        super(name);
    }

    /**
     * The system creates the service through this no-argument constructor; the name only labels
     * the worker thread.
     */
    public WidgetService() {
        super("Transit App Widget Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.log();

        if (intent.getAction().equals(ACTION_UPDATE_PREDICTIONS_REQUEST)) {
            // A missing extra yields INVALID_APPWIDGET_ID, which matches no live widget, so
            // nothing is updated.
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            final Map<Integer, Stop> widgetStopMap = SharedPreferenceHelper.getWidgetMap(getApplicationContext());
            final Stop stop = widgetStopMap.get(appWidgetId);

            L.log(TAG + ":getPredictionString");

            final AppWidgetManager manager = AppWidgetManager.getInstance(this);
            final ComponentName thisWidget = new ComponentName(this.getPackageName(),
                    TransitAppWidgetProvider.class.getName());
            int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
            // Updates only if the requested ID is still among this provider's current widgets and
            // has a stored stop; other IDs are ignored.
            for (int id : appWidgetIds) {
                if (id == appWidgetId && stop != null) {
                    final RemoteViews views = new RemoteViews(getPackageName(), R.layout.layout_appwidget);

                    StringBuffer prediction = new StringBuffer(getString(R.string.wait_));
                    // Shows the wait text at once so the widget has something to display during
                    // the blocking fetch below.
                    updateRemoteViews(manager, views, appWidgetId, prediction);

                    try {
                        // Blocking fetch for the stored stop id; a parse failure shows a
                        // read-error text and an I/O failure a no-connection text instead of the
                        // wait message.
                        prediction = Helper.getPredictionsAsString(this, stop.mStopId, 2);
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        prediction = new StringBuffer(getString(R.string.error_reading_data));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        prediction = new StringBuffer(getString(R.string.no_internet_connection));
                    }

                    // Reuses the same RemoteViews, so only the second text view changes.
                    updateRemoteViews(manager, views, appWidgetId, prediction);
                }
            }
        }
    }

    /**
     * Sets the second text view and pushes the whole RemoteViews to this one widget id.
     */
    private void updateRemoteViews(AppWidgetManager manager, RemoteViews views, int appWidgetId, StringBuffer prediction) {
        L.log(prediction.toString());
        L.log(appWidgetId);

        views.setTextViewText(R.id.widget_textView2, prediction.toString());
        manager.updateAppWidget(appWidgetId, views);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setDirectionImage(RemoteViews views, int imgResource) {
        views.setTextViewCompoundDrawables(R.id.widget_textView1, imgResource, 0, 0, 0);
    }

    public class WidgetBinder extends Binder {
        public WidgetService getService() {
            return WidgetService.this;
        }
    }
}
