/*
 * Shows one stop's live predictions and keeps them current. Every onResume and every refresh runs
 * PredictionsAsyncTask for the stop's row id, records the stop as a recent item and starts app
 * indexing for it; onStop ends the indexing. The stop is chosen from the saved state or the
 * "stopId" extra and loaded once in onCreate, and setupView then builds the title, the favourite
 * star and the list. The star adds the stop to the saved favourites or removes it, and tapping a
 * prediction opens the vehicles map for that route.
 */
package com.dorlavex.transitcore.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.adapters.PredictionAdapter;
import com.dorlavex.transitcore.asynctasks.PredictionsAsyncTask;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.RecentItem;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.IntentHelper;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the predictions of every route at the stop whose row id is in the "stopId" extra.
 */
public class StopDetailActivity extends BaseActivity implements TagListener {

    public final String TAG = StopDetailActivity.class.getName();

    private Context mContext;
    private int mStopId;
    private Stop mStop;

    /**
     * Client for the app-indexing API; it is connected when a load starts and disconnected in
     * onStop.
     */
    private GoogleApiClient mClient;
    /**
     * The indexing action of the latest load; it stays null until the first load starts, which
     * tearDownAppIndexing checks.
     */
    private Action indexingAction;

    private CheckBox mCheckBoxIsFavorite;
    private ListView mPredictionListView;
    private PredictionAdapter mPredictionAdapter;
    private TextView mEmptyListView;
    private View mProgressEmptyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.log();
        mContext = this;

        super.initAdView(findViewById(R.id.llAdViewContainer));

        // A saved id wins over the intent's extra; with neither, the id is 0.
        if (savedInstanceState != null) {
            mStopId = savedInstanceState.getInt("stopId");
        } else {
            mStopId = getIntent().getIntExtra("stopId", 0);
        }
        // mStop is fetched once here and then read by setupView, the favourite and recent items,
        // indexing and sharing, so it must be set before setupView runs.
        mStop = Helper.getStopObjectForRowId(mStopId, mContext);

        // The client is built but not connected here; setupAppIndexing connects it when a
        // prediction load begins.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume refreshes the list when the user comes back, and it also saves
        // the stop as recent again with a new time.
        loadPrediction();
        ((MyApplication) getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
    }

    @Override
    protected void onStop() {
        // Indexing is ended before super.onStop; this pairs with the start made in onPreExecute of
        // the last load.
        tearDownAppIndexing();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("stopId", mStopId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void doSetContentView() {
        setContentView(R.layout.activity_stop_detail);
    }

    @Override
    public String onGetTag() {
        return TAG;
    }

    private void setupView() {
        getActionBar().setTitle(mStop.mTitle);

        TextView tvTitle = findViewById(R.id.labelStop);
        tvTitle.setText(mStop.mTitle);
        tvTitle.setTypeface(C.Font.getTypeface(getApplicationContext(), "fonts/Roboto-Light.ttf"));
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(
                Helper.getImageResourceForDirectionName(mStop.mDirectionName), 0, 0, 0);

        mCheckBoxIsFavorite = findViewById(R.id.checkbox_star_stop_detail);
        // A stop that is not in the database can't be saved.
        mCheckBoxIsFavorite.setVisibility(mStop._id > 0 ? View.VISIBLE : View.INVISIBLE);
        // A fresh SavedItem is built for the lookup, so contains matches it by equals, not by
        // identity.
        mCheckBoxIsFavorite.setChecked(SharedPreferenceHelper.getSavedItems(mContext).contains(getStopItem()));
        // The listener is added only after setChecked, so setting the stored state does not write
        // or delete a favourite.
        mCheckBoxIsFavorite.setOnCheckedChangeListener(checkBoxStarListener);

        mPredictionListView = findViewById(R.id.listViewPredictions);
        mPredictionAdapter = new PredictionAdapter(mContext, R.layout.prediction_listview_item,
                new ArrayList<Prediction>());
        mEmptyListView = findViewById(R.id.emptyListImage);
        mProgressEmptyListView = findViewById(R.id.progressEmptyView);
        mPredictionListView.setEmptyView(mEmptyListView);
        mPredictionListView.setAdapter(mPredictionAdapter);
        mPredictionListView.setOnItemClickListener(predictionItemListener);
    }

    private SavedItem getStopItem() {
        SavedItem savedItem = new SavedItem();
        savedItem.setAsStopItem(mStop.mTag, mStop.mTitle, -1);
        return savedItem;
    }

    private void loadPrediction() {
        L.log();
        // A new task is made for each load because an AsyncTask instance can run only once; the
        // anonymous subclass ties the progress view, the empty text and the adapter to this load.
        PredictionsAsyncTask predictionTask = new PredictionsAsyncTask(this) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressEmptyListView.setVisibility(View.VISIBLE);
                // Cleared while loading so that an empty list shows only the progress view.
                // onPostExecute sets the no-predictions message, which appears only if the list
                // stays empty.
                mEmptyListView.setText("");
                // Indexing starts at the beginning of every load, so a refresh starts it again
                // with a new action object; that newest action is the one onStop ends.
                setupAppIndexing();
            }

            @Override
            protected void onPostExecute(List<Prediction> predictions) {
                super.onPostExecute(predictions);
                mProgressEmptyListView.setVisibility(View.GONE);
                mEmptyListView.setText(R.string.dialog_message_no_prediction);
                mPredictionAdapter.setPredictions(predictions);
                mPredictionAdapter.notifyDataSetChanged();
            }
        };
        // The row id goes to the task, and the recent item below is saved straight away without
        // waiting for the predictions.
        predictionTask.execute(mStopId);
        saveStopAsRecent();
    }

    private void saveStopAsRecent() {
        // Only stops with a database row (_id above 0) are remembered, the same rule that decides
        // whether the star is shown; the timestamp is the time of this load.
        if (mStop._id > 0) {
            SavedItem savedItem = new SavedItem();
            savedItem.setAsStopItem(mStop.mTag, mStop.mTitle, Color.GREEN);
            SharedPreferenceHelper.putRecentItem(mContext, new RecentItem(savedItem, System.currentTimeMillis()));
        }
    }

    private void setupAppIndexing() {
        mClient.connect();
        String agency = getString(R.string.settings_default_agency_value);
        Uri appUri = AppIndexUriHelper.getAppUriForStopDetail(agency, mStop.mTag, mContext);
        indexingAction = Action.newAction("http://schema.org/ViewAction", mStop.mTitle, null, appUri);
        AppIndex.AppIndexApi.start(mClient, indexingAction);
    }

    private void tearDownAppIndexing() {
        // When no load has started there is no action to end, but the client is still
        // disconnected.
        if (indexingAction != null)
            AppIndex.AppIndexApi.end(mClient, indexingAction);
        mClient.disconnect();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.route_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            openParentActivity();
        } else if (itemId == R.id.menu_item_refresh) {
            loadPrediction();
        } else if (itemId == R.id.menu_item_share) {
            String agency = getString(R.string.settings_default_agency_value);
            try {
                // The share text pairs a title such as "ABC Main St" (the agency upper-cased with
                // Locale.US, then the stop title) with the stop's web URL. If the URL can't be
                // encoded, the click only prints the stack trace.
                String url = AppIndexUriHelper.getUrlForStopDetail(agency, mStop.mTag, mContext);
                launchShareDeeplinkIntent(item, agency.toUpperCase(Locale.US) + " " + mStop.mTitle, url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Other items are passed to the base class, but this method reports them as unhandled
            // whatever the base class returns.
            super.onOptionsItemSelected(item);
            return false;
        }
        return true;
    }

    private void openParentActivity() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // The parent intent comes from the manifest's parent declaration and carries this
        // activity's TAG in from_class.
        upIntent.putExtra("from_class", TAG);
        // Opened from the widget, there is no task of the app to go back to.
        if (NavUtils.shouldUpRecreateTask(this, upIntent)
                || getIntent().getBooleanExtra("when the intent is from a widget", false)) {
            // Builds a new back stack made of the parent and its own parents, so Up leads into the
            // app instead of out of it.
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
        } else {
            // Inside the app's own task, this finishes the activity and returns to the parent.
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    private AdapterView.OnItemClickListener predictionItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Prediction prediction = mPredictionAdapter.getItem(position);
            // Passes the tapped prediction's route tag, this stop's row id and TAG as the screen
            // the map was opened from.
            IntentHelper.startVehiclesMapActivity(mContext, prediction.routeTag, mStopId, TAG);
        }
    };

    private CompoundButton.OnCheckedChangeListener checkBoxStarListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking adds the stop to the favourites and unchecking removes it, each time
            // through a newly built SavedItem with the stop's tag and title.
            if (isChecked) {
                SharedPreferenceHelper.putFavorites(mContext, getStopItem());
            } else {
                SharedPreferenceHelper.deleteFavorites(mContext, getStopItem());
            }
        }
    };
}
