/*
 * Lets the user bind a home-screen widget to a stop chosen on a map. onCreate reads the widget id
 * from the launching intent and hides the OK button; init places a StopsMapFragment whose
 * selection callback turns the row id into a Stop, shows its title and direction icon, and arms
 * the button with an OnBtnClickListener for that stop. On click the listener, when the widget id
 * is among the provider's current ids, builds the widget's RemoteViews (title, refresh button,
 * tap-through to StopDetailActivity, direction icon) and fetches predictions on a background
 * thread. It then returns RESULT_OK with the widget id, stores the widget-to-stop mapping in
 * shared preferences and finishes.
 */
package com.dorlavex.transitcore.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.fragments.StopsMapFragment;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.receivers.TransitAppWidgetProvider;
import com.dorlavex.transitcore.services.WidgetService;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class WidgetConfigureActivity extends Activity {

	/**
	 * Added to the widget id to form PendingIntent request codes, so each widget gets its own
	 * code; with 0, widget 7 uses code 7.
	 */
	protected static final int REQUESTCODE = 0;
	/**
	 * Passed as the PendingIntent flags for the refresh button, meaning an existing matching
	 * PendingIntent is returned unchanged.
	 */
	protected static final int FLAGS = 0;
	private Button btnOk;
	private TextView tvSelectedStop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.log();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_configure);
		int appWidgetId;
		Bundle extras = getIntent().getExtras();
		// Without extras nothing is initialised: no map is placed and the button fields stay null.
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			btnOk = findViewById(R.id.btnOk);
			// Hidden until a stop is picked, so the user cannot confirm without a selection.
			btnOk.setVisibility(View.GONE);
			tvSelectedStop = findViewById(R.id.tvSelectedStop);
			init(appWidgetId);
		}
	}
	
	/*
	 * ========================================================================
	 * Helper
	 * ========================================================================
	 */

	private void init(final int appWidgetId) {
		L.log();
		String stopsMapFragmentTag = StopsMapFragment.class.getName();
		StopsMapFragment stopsMapFragment = StopsMapFragment.newInstance();
		stopsMapFragment.setListener(new StopsMapFragment.OnStopSelectedListener() {
			@Override
			public void onStopSelected(int stopRowId) {
				final Stop stopObj = Helper.getStopObjectForRowId(stopRowId,
						WidgetConfigureActivity.this);
				L.log("stopRowId:" + stopRowId);
				L.log("stopObj:" + stopObj.toString());
				// Each new selection replaces the listener, so the last stop picked is the one
				// saved.
				btnOk.setOnClickListener(new OnBtnClickListener(
						getApplicationContext(), appWidgetId, stopObj));
				tvSelectedStop.setText(stopObj.mTitle);
				int imageResourceId = Helper
						.getImageResourceForDirectionName(stopObj.mDirectionName);
				// On versions older than Jelly Bean the selected stop shows its title without the
				// direction icon.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					tvSelectedStop.setCompoundDrawablesWithIntrinsicBounds(
							imageResourceId, 0, 0, 0);
				}
				btnOk.setVisibility(View.VISIBLE);
			}
		});
		// replace, not add: a map restored with a re-created screen has no listener and goes.
		getFragmentManager().beginTransaction()
				.replace(R.id.mapFragmentContainer, stopsMapFragment, stopsMapFragmentTag)
				.commit();
	}

	/**
	 * Non-static so it can call the activity's getPackageName, getString, setResult and finish.
	 */
	class OnBtnClickListener implements View.OnClickListener {

		private Context context;
		private Stop stopObj;
		private int appWidgetId;

		public OnBtnClickListener(Context context, int appWidgetId,
				Stop stopObj) {
			this.appWidgetId = appWidgetId;
			this.context = context;
			this.stopObj = stopObj;
		}

		@Override
		public void onClick(View v) {
			// Get all ids
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			ComponentName thisWidget = new ComponentName(
					WidgetConfigureActivity.this.getPackageName(),
					TransitAppWidgetProvider.class.getName());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			// The widget is only redrawn when its id is one of the provider's live ids; the result
			// and the saved mapping happen either way.
			for (int wId : appWidgetIds) {
				if (wId == appWidgetId) {
					updateWidgetContent(appWidgetManager);
				}
			}
			finishTheActivity();
		}

		/**
		 * Update the result and then finish the activity
		 */
		private void finishTheActivity() {
			L.log();
			Intent result = new Intent();
			result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			result.putExtra("stop object in json format", stopObj.toString());
			WidgetConfigureActivity.this.setResult(RESULT_OK, result);
			// Saved after setting the result but before finish, so the mapping exists by the time
			// the activity closes.
			updateSharedPreference(appWidgetId, stopObj);
			WidgetConfigureActivity.this.finish();
		}

		/**
		 * Takes the user to the {@link StopDetailActivity} with id of specific
		 * Stop object
		 */
		private void updateLinkToApp(AppWidgetManager appWidgetManager,
				RemoteViews remoteViews, int appWidgetId, Stop stop) {
			L.log();
			Intent updateIntent = new Intent(context, WidgetService.class);
			updateIntent.setAction(WidgetService.ACTION_UPDATE_PREDICTIONS_REQUEST);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			Intent intent = new Intent(context, StopDetailActivity.class);
			intent.putExtra("stopId", stop._id);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			intent.putExtra("when the intent is from a widget", true);
			// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
			// request code, so tapping opens the newly chosen stop rather than an older one.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					appWidgetId + REQUESTCODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Both text views share one PendingIntent, so tapping the title or the prediction
			// opens the same stop.
			remoteViews.setOnClickPendingIntent(R.id.widget_textView1,
					pendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_textView2,
					pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}

		/**
		 * Sets up the Button of the widget.
		 * 
		 * <p>
		 * Here we make use of the {@link PendingIntent}. Whenever the button is
		 * clicked the pendingIntent is performed. This intent is mapped to the
		 * {@link WidgetService}. To update the content the service needs the
		 * appWidgetId. Hence the intent is also configured with the
		 * appWidgetId.
		 * </p>
		 * 
		 * @param appWidgetManager
		 * @param appWidgetId
		 */
		private void updateWidgetButton(AppWidgetManager appWidgetManager,
				RemoteViews remoteViews, int appWidgetId) {
			L.log();
			Intent updateIntent = new Intent(context, WidgetService.class);
			updateIntent.setAction(WidgetService.ACTION_UPDATE_PREDICTIONS_REQUEST);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			// The per-widget request code keeps widgets apart; because FLAGS is 0, a PendingIntent
			// already registered for this code and intent is reused as it is.
			PendingIntent pi = PendingIntent.getService(context, appWidgetId
					+ REQUESTCODE, updateIntent, FLAGS);
			remoteViews.setOnClickPendingIntent(R.id.widget_btn, pi);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}

		/**
		 * 
		 * Sets up the initial content for the widget and updates it
		 * 
		 * @param appWidgetManager
		 */
		private void updateWidgetContent(AppWidgetManager appWidgetManager) {
			// Build the widget views
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.layout_appwidget);
			L.log(stopObj.toString());
			remoteViews.setTextViewText(R.id.widget_textView1, stopObj.mTitle);
			// Each of these two calls pushes the views to the widget, so it is updated more than
			// once while being built.
			updateWidgetButton(appWidgetManager, remoteViews, appWidgetId);
			updateLinkToApp(appWidgetManager, remoteViews, appWidgetId, stopObj);
			int resId = Helper
					.getImageResourceForDirectionName(stopObj.mDirectionName);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setDirectionImage(remoteViews, resId);
			}
			// The prediction fetch runs off the UI thread; when it finishes it writes into the
			// same RemoteViews and pushes the whole set again.
			Runnable run = new Runnable() {
				@Override
				public void run() {
					StringBuffer prediction = new StringBuffer(
							getString(R.string.wait_));
					try {
						prediction = Helper.getPredictionsAsString(context,
								stopObj.mStopId, 2);
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						prediction = new StringBuffer(
								getString(R.string.error_reading_data));
					} catch (IOException e) {
						e.printStackTrace();
						prediction = new StringBuffer(
								getString(R.string.no_internet_connection));
					}
					remoteViews.setTextViewText(R.id.widget_textView2,
							prediction.toString());
					appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
				}
			};
			Thread t = new Thread(run);
			t.start();
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		private void setDirectionImage(RemoteViews remoteViews, int resId) {
			// Places the direction icon to the left of the title text.
			remoteViews.setTextViewCompoundDrawables(R.id.widget_textView1,
					resId, 0, 0, 0);
		}

		/**
		 * Adds the Stop object to Shared Preference.
		 * 
		 * @param appWidgetId
		 * @param stopObj
		 */
		private void updateSharedPreference(int appWidgetId, Stop stopObj) {
			L.log();
			// Reads the whole map, changes one entry and writes it all back; a widget reconfigured
			// later overwrites its previous stop.
			Map<Integer, Stop> widgetMap = SharedPreferenceHelper
					.getWidgetMap(context);
			widgetMap.put(appWidgetId, stopObj);
			SharedPreferenceHelper.putWidgetMap(context, widgetMap);
		}
	}
}
