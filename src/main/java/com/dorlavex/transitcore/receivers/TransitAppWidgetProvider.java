/*
 * Updates home-screen widgets that each show one saved stop. onUpdate stores the context and
 * manager in fields, then for each widget id looks up its Stop in the map from
 * SharedPreferenceHelper; widgets with no saved stop are left unchanged. For a found stop it sets
 * the title, direction icon and click actions, then fetches arrival predictions on a new thread
 * and pushes that text to the widget.
 */
package com.dorlavex.transitcore.receivers;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.activities.StopDetailActivity;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.services.WidgetService;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class TransitAppWidgetProvider extends AppWidgetProvider {
	/**
	 * REQUESTCODE + appWidgetId gives each widget its own request code, so with
	 * FLAG_UPDATE_CURRENT one widget's PendingIntent does not replace another widget's extras.
	 */
	private static final int REQUESTCODE = 0;
	private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT;

	private AppWidgetManager appWidgetManager;

	

	private Context context;

	@Override
	public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		L.log();

		// The helpers read these fields instead of taking parameters, so they hold the values from
		// the latest onUpdate call.
		this.context = context;
		this.appWidgetManager = appWidgetManager;

		// Perform this loop procedure for each App Widget that belongs
		// to this provider

		for (int i=0; i<appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i]; 

			L.log("appWidgetId="+appWidgetId);

			process(appWidgetId);
		}
	}

	private void process(int appWidgetId) {
		Map<Integer,Stop> map = SharedPreferenceHelper.getWidgetMap(context);
		Stop stop = map.get(appWidgetId);
		if(stop!=null) {
			updateWidgetContent(stop, appWidgetId);
		}
	}

	private void updateLinkToApp(AppWidgetManager appWidgetManager, RemoteViews views,
			int appWidgetId,Stop stop) {
		L.log();
		
		Intent intent = new Intent(context, WidgetService.class);
		intent.setAction(WidgetService.ACTION_UPDATE_PREDICTIONS_REQUEST);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		// Create an Intent to open the stop details
		Intent startAppIntent = new Intent(context, StopDetailActivity.class);
		startAppIntent.putExtra("stopId", stop._id);
		startAppIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		// The extra key is this literal sentence, so the receiving activity must read the same
		// string.
		startAppIntent.putExtra("when the intent is from a widget", true);
		// Clicking either text view opens StopDetailActivity for this stop's _id.
		PendingIntent pendingStartAppIntent = PendingIntent.getActivity(context, REQUESTCODE + appWidgetId, startAppIntent, FLAGS);
		views.setOnClickPendingIntent(R.id.widget_textView1, pendingStartAppIntent);
		views.setOnClickPendingIntent(R.id.widget_textView2, pendingStartAppIntent);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	

	private void updateWidgetContent(final Stop stop, final int appWidgetId) {

		// Get the layout for the App Widget and attach the on-click listeners
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_appwidget);
		L.log(stop.toString());
		views.setTextViewText(R.id.widget_textView1, stop.mTitle);

		// Each helper calls updateAppWidget with the same views, so the title and click actions
		// show before the predictions arrive.
		updateWidgetButton(appWidgetManager, views, appWidgetId);
		updateLinkToApp(appWidgetManager, views, appWidgetId, stop);
		int imageResourceId = Helper.getImageResourceForDirectionName(stop.mDirectionName);
		
		// setTextViewCompoundDrawables needs API 16, so older devices show the title with no
		// direction icon.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
			setDirectionImage(views, imageResourceId);
		}

		// update text with prediction
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// On success the prediction string replaces the default wait_ text; a parse error
				// or an IOException shows an error message instead.
				StringBuffer predictionText = new StringBuffer(context.getString(R.string.wait_));
				try {
					predictionText = Helper.getPredictionsAsString(context, stop.mStopId, 2);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					predictionText = new StringBuffer(context.getString(R.string.error_reading_data));
				} catch (IOException e) {
					e.printStackTrace();
					predictionText = new StringBuffer(context.getString(R.string.no_internet_connection));
				}
				views.setTextViewText(R.id.widget_textView2, predictionText.toString());
				// Runs on the background thread and sends the whole RemoteViews again, now with
				// the prediction text.
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}

		};
		Thread thread = new Thread(r);
		thread.start();
	}

	private void updateWidgetButton(AppWidgetManager appWidgetManager, RemoteViews views, int appWidgetId) {
		L.log();
		// Create an Intent to start the WidgetService
		Intent intent = new Intent(context, WidgetService.class);
		intent.setAction(WidgetService.ACTION_UPDATE_PREDICTIONS_REQUEST);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		PendingIntent pendingIntent = PendingIntent.getService(//
				context, //
				REQUESTCODE + appWidgetId, // request code must be unique!
				intent, //
				FLAGS);
		views.setOnClickPendingIntent(R.id.widget_btn, pendingIntent);
		// Tell the AppWidgetManager to perform an update on the current app
		// widget
		appWidgetManager.updateAppWidget(appWidgetId, views);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setDirectionImage(RemoteViews views, int imageResourceId) {
		// Puts the image at the start of the title; 0 leaves the top, end and bottom drawables
		// empty.
		views.setTextViewCompoundDrawables(R.id.widget_textView1, imageResourceId, 0, 0, 0);
	}

}
