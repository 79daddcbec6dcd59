/*
 * Shows live arrival predictions for one route, direction and stop, with the direction picked from
 * a spinner and the stop from a dialog. The three ids come from intent extras or saved state and
 * live in mRouteId, mDirectionId and mStopId, where 0 or a negative value means not chosen. The
 * lifecycle loads, the star and sharing all wait until all three are positive. Two loaders fill
 * the route title and the direction spinner, and a PredictionsAsyncTask fetches predictions. Each
 * load also records the trio as a recent item and starts an app-indexing action, which onStop
 * ends. The star checkbox mirrors and edits the favourites preference, and up and back navigation
 * rebuild the parent stack when the deep-link flag is set.
 */
package com.dorlavex.transitcore.activities;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.adapters.DirectionSpinnerViewBinder;
import com.dorlavex.transitcore.adapters.PredictionAdapter;
import com.dorlavex.transitcore.adapters.SpinnerSimpleCursorAdapter;
import com.dorlavex.transitcore.asynctasks.PredictionsAsyncTask;
import com.dorlavex.transitcore.fragments.ChooseStopDialogFragment;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.Direction;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.RecentItem;
import com.dorlavex.transitcore.models.Route;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.ContentUriHelper;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.IntentHelper;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements TagListener through onGetTag, and ChooseStopDialogFragment.OnStopSelected through
 * setStop.
 */
public class RouteDetailActivity extends BaseActivity implements TagListener, ChooseStopDialogFragment.OnStopSelected {

    /**
     * Passed as the from_class extra on up navigation and to the map intents, and returned by
     * onGetTag.
     */
    public final String TAG = RouteDetailActivity.class.getName();

    private GoogleApiClient mClient;
    private CheckBox mCheckBoxIsFavorite;

    private Button btnSelectStop;

    private Context mContext;

    /**
     * Ids of the current selection; 0 means not chosen. mDirectionId also takes -99999 when the
     * spinner's leading row is picked, so every check compares with > 0.
     */
    private int mRouteId = 0;
    private int mStopId;
    private int mDirectionId;

    private ImageButton mMapRouteButton;
    private TextView mTvTitle;

    private View mEmptyListView;
    private View mProgressEmptyListView;
    /**
     * Rate-the-app button: hidden in setupView, shown after a non-empty prediction result unless
     * the app has been rated, and hidden again by an empty one.
     */
    private View mBtnRateApp;

    private Spinner mDirectionsSpinner;
    private SpinnerSimpleCursorAdapter mDirectionAdapter;
    private ListView mPredictionListView;
    private PredictionAdapter mPredictionAdapter;

    /**
     * Loader ids that let the shared loaderCallbacks tell the route-title query from the
     * direction-list query.
     */
    private final int LOADER_ID_TITLE = 1;
    private final int LOADER_ID_DIRECTION = 2;

    private String mActionBarTitle = "";
    /**
     * Kept so onPause can dismiss the no-prediction dialog while it is still showing.
     */
    private AlertDialog mAlertDialog;
    /**
     * The last app-indexing action started by setupAppIndexing; tearDownAppIndexing ends it in
     * onStop.
     */
    private Action indexingAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        L.log();
        mContext = this;

        ViewGroup adContainer = findViewById(R.id.llAdViewContainer);
        super.initAdView(adContainer);

        // Saved state wins over the launching intent, so after recreation the user's latest picks
        // replace the original extras; a missing extra reads as 0, meaning unset.
        if (savedInstanceState != null) {
            mRouteId = savedInstanceState.getInt("routeId");
            mDirectionId = savedInstanceState.getInt("directionId");
            mStopId = savedInstanceState.getInt("stopId");
        } else {
            // coming to this activity for the first time, savedInstanceState is null
            Intent intent = getIntent();
            mRouteId = intent.getIntExtra("routeId", 0);
            mDirectionId = intent.getIntExtra("directionId", 0);
            mStopId = intent.getIntExtra("stopId", 0);
        }

        // Built here but connected only in setupAppIndexing and disconnected in
        // tearDownAppIndexing.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        setupView();

        // initLoader reuses a loader that already exists under the same id, so after a
        // configuration change the title and direction cursors are delivered again without a new
        // loader.
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.initLoader(LOADER_ID_TITLE, null, loaderCallbacks);
        loaderManager.initLoader(LOADER_ID_DIRECTION, null, loaderCallbacks);

        // With a complete trio, for example one restored from saved state, the stop button is
        // enabled and predictions load at once.
        if (mRouteId > 0 && mDirectionId > 0 && mStopId > 0) {
            processForPrediction(mRouteId, mDirectionId, mStopId);
        }
    }


    @Override
    protected void onResume() {

        super.onResume();

        // Refreshes predictions each time the screen returns to the foreground, once all three ids
        // are set.
        if (mStopId > 0 && mDirectionId > 0 && mRouteId > 0) {
            loadPrediction(mRouteId, mDirectionId, mStopId);
        }

        // Send tracker.
        ((MyApplication) getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
    }


    @Override
    protected void onPause() {

        L.log();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        // Dismisses the no-prediction dialog so it is not left showing over a paused activity.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        L.log();

        // Keys match the ones read back in onCreate and onRestoreInstanceState.
        outState.putInt("routeId", mRouteId);
        outState.putInt("directionId", mDirectionId);
        outState.putInt("stopId", mStopId);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        L.log();

        super.onRestoreInstanceState(savedInstanceState);

        // The containsKey guards keep the current value when a key is absent, since getInt alone
        // would reset it to 0.
        if (savedInstanceState.containsKey("routeId"))
            mRouteId = savedInstanceState.getInt("routeId");

        if (savedInstanceState.containsKey("directionId"))
            mDirectionId = savedInstanceState.getInt("directionId");

        if (savedInstanceState.containsKey("stopId"))
            mStopId = savedInstanceState.getInt("stopId");
    }

    @Override
    public void doSetContentView() {

        // The layout must hold the ids looked up in setupView and the loader callbacks, such as
        // btnSelectStop, spinnerDirections and labelRoute.
        setContentView(R.layout.activity_route_detail);
    }

    @Override
    public String onGetTag() {

        return TAG;
    }

    /**
     * Wires views and listeners once in onCreate, before the loaders deliver; the prediction list
     * and the direction spinner start empty.
     */
    private void setupView() {

        L.log();

        btnSelectStop = findViewById(R.id.btnSelectStop);
        btnSelectStop.setTypeface(C.Font.getTypeface(getApplicationContext(), "fonts/Roboto-Light.ttf"));

        // The stop dialog lists the stops of a direction, so the button stays disabled until one
        // is chosen.
        if (mDirectionId <= 0) {
            btnSelectStop.setEnabled(false);
        }

        // A stop id that is restored or passed in is shown by its title right away.
        if (mStopId != 0) {
            String stopTitle = Helper.getStopTitleForId(mContext, mStopId);
            btnSelectStop.setText(stopTitle);
        }

        mCheckBoxIsFavorite = findViewById(R.id.checkbox_star_route_detail);
        // The listener is attached before updateCheckFavorite, which detaches and reattaches it
        // around its own sync.
        mCheckBoxIsFavorite.setOnCheckedChangeListener(checkBoxStarListener);
        updateCheckFavorite();
        btnSelectStop.setOnClickListener(btnSelectStopOnClickListener);

        // buttons
        mMapRouteButton = findViewById(R.id.imageButtonRouteDetail);
        mMapRouteButton.setOnClickListener(mapRouteButtonListener);

        // directions spinner
        mDirectionsSpinner = findViewById(R.id.spinnerDirections);
        // The cursor starts null, and the direction loader's callback swaps one in; columns name
        // and title fill the two text views of each row.
        mDirectionAdapter = new SpinnerSimpleCursorAdapter(this,
                R.layout.spinner_direction_layout,
                null,
                new String[]{"name", "title"},
                new int[]{R.id.spinner_item1, R.id.spinner_item2}, 0);
        mDirectionAdapter.setViewBinder(new DirectionSpinnerViewBinder());
        mDirectionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_directions);
        mDirectionsSpinner.setAdapter(mDirectionAdapter);
        mDirectionsSpinner.setOnItemSelectedListener(itemSelectedDirectionListener);

        // list
        mPredictionListView = findViewById(R.id.listViewPredictions);
        mPredictionAdapter = new PredictionAdapter(mContext,
                R.layout.prediction_listview_item, new ArrayList<Prediction>());

        // list header
        View headerView = getLayoutInflater().inflate(R.layout.prediction_listview_header,
                new LinearLayout(mContext));
        // The header is added as not selectable and shifts adapter positions by one, which
        // predictionItemListener undoes with position - 1.
        mPredictionListView.addHeaderView(headerView, null, false);

        // empty list view
        mEmptyListView = findViewById(R.id.emptyListImage);
        mProgressEmptyListView = findViewById(R.id.progressEmptyView);

        // The empty view shows while the adapter holds no predictions; loadPrediction switches the
        // progress view and list visibility around each fetch.
        mPredictionListView.setEmptyView(mEmptyListView);
        mPredictionListView.setAdapter(mPredictionAdapter);
        //noinspection ConstantConditions
        mPredictionListView.setOnItemClickListener(predictionItemListener);

        // rate btn
        mBtnRateApp = findViewById(R.id.btnRateApp);
        mBtnRateApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                IntentHelper.startRateTheApp(mContext);
            }
        });
        // Stays hidden until a fetch returns at least one prediction.
        mBtnRateApp.setVisibility(View.GONE); // disable first
    }

    /**
     * Shows the star only for a complete trio and sets its checked state from the saved
     * favourites. With any id unset it is made INVISIBLE, which keeps its layout space.
     */
    private void updateCheckFavorite() {
        
        L.log();
        
        if (mRouteId > 0 && mDirectionId > 0 && mStopId > 0) {
            mCheckBoxIsFavorite.setVisibility(View.VISIBLE);
            // The listener is detached while the saved state is shown, so this sync writes
            // nothing to the favorites preference.
            mCheckBoxIsFavorite.setOnCheckedChangeListener(null);
            if (isRouteAlreadyInFavorite(mRouteId, mDirectionId, mStopId)) {
                mCheckBoxIsFavorite.setChecked(true);
            } else {
                mCheckBoxIsFavorite.setChecked(false);
            }
            mCheckBoxIsFavorite.setOnCheckedChangeListener(checkBoxStarListener);
        } else {
            mCheckBoxIsFavorite.setVisibility(View.INVISIBLE);
        }
    }

    private void loadPrediction(int routeId, int directionId, int stopId) {

        L.log();

        // The subclass adds UI handling in onPreExecute and onPostExecute, which AsyncTask runs on
        // the main thread.
        PredictionsAsyncTask predictionTask = new PredictionsAsyncTask(this) {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                mProgressEmptyListView.setVisibility(View.VISIBLE);
                mPredictionListView.setVisibility(View.INVISIBLE);

                //Important: App indexing code goes here...
                setupAppIndexing();
                L.log();
            }

            @Override
            protected void onPostExecute(List<Prediction> predictions) {

                super.onPostExecute(predictions);

                // setting prediction adapter
                mProgressEmptyListView.setVisibility(View.GONE);
                mPredictionListView.setVisibility(View.VISIBLE);

                // show at most the first 3 predictions
                if (predictions.size() >= 3) {
                    predictions = predictions.subList(0, 3);
                }
                mPredictionAdapter.setPredictions(predictions);
                mPredictionAdapter.notifyDataSetChanged();

                // An empty result hides the rate button and opens a dialog held in mAlertDialog so
                // onPause can close it.
                if (predictions.size() <= 0) {

                    mBtnRateApp.setVisibility(View.INVISIBLE); // hide this bc no prediction found

                    // show in app message
                    AlertDialog.Builder builder = new AlertDialog.Builder(RouteDetailActivity.this);
                    builder.setMessage(R.string.dialog_message_no_prediction)
                            .setTitle(R.string.dialog_title_no_prediction);
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                } else {
                    // A non-empty result shows the rate button only while the app is not marked as
                    // rated.
                    if (!SharedPreferenceHelper.hasRatedApp(getApplicationContext())) {
                        mBtnRateApp.setVisibility(View.VISIBLE); // show btn to rate app
                    }
                }
            }
        };
        // Only the route and stop ids go to the task, not the direction. The recent item is saved
        // right away, without waiting for the fetch to finish.
        predictionTask.execute(routeId, stopId);
        saveRouteAsRecent(routeId, directionId, stopId);
    }

    /**
     * Stores the trio as a recent item stamped with the current time and coloured green. Its title
     * is the route title, " at ", then the stop title, e.g. "22 at Main St". Both lookups are used
     * without null checks, so both ids must resolve.
     */
    private void saveRouteAsRecent(int routeId, int directionId, int stopId) {

        L.log();
        SavedItem savedItem = new SavedItem();

        String directionTag = Helper.getDirectionTagForId(directionId, mContext);

        Route route = Helper.getRouteObject(mContext, routeId);
        Stop stop = Helper.getStopObjectForRowId(stopId, mContext);

        String title = route.mTitle + " at " + stop.mTitle;
        savedItem.setAsRouteItem(route.mTag, directionTag, stop.mTag, title, Color.GREEN);

        RecentItem recentItem = new RecentItem(savedItem, System.currentTimeMillis());
        SharedPreferenceHelper.putRecentItem(mContext, recentItem);
    }

    /**
     * Scans from row 0 for a row whose first column, the _id in the direction projection, equals
     * id, and returns its position. Merged ids [-99999, 3, 7] with id 7 give 2. With id 9 the loop
     * runs to the end and returns the count, 3. The cursor is left on the last row visited.
     */
    private int getPositionForId(Cursor cursor, int id) {

        L.log();
        
        int i;
        for (i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int rowId = cursor.getInt(0);
            if (rowId == id)
                break;
        }
        return i;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        L.log();

        getMenuInflater().inflate(R.menu.route_detail, menu);
        return true;
    }

    /**
     * Rebuilds the trio as tags, with a null title and colour -1, and compares it with each stored
     * favourite through SavedItem.equals. Any unset id returns false without reading the
     * preference.
     */
    private boolean isRouteAlreadyInFavorite(int routeId, int directionId, int stopId) {

        L.log();

        if (routeId > 0 && directionId > 0 && stopId > 0) {
            String routeTag = Helper.getRouteTagForId(routeId, getApplicationContext());
            String directionTag = Helper.getDirectionTagForId(directionId, getApplicationContext());
            String stopTag = Helper.getStopTagForId(stopId, getApplicationContext());

            // getting current Item
            SavedItem currentSavedItem = new SavedItem();
            currentSavedItem.setAsRouteItem(routeTag, directionTag, stopTag, null, -1);

            L.log("currentSavedItem" + currentSavedItem.toString());

            List<SavedItem> savedItems = SharedPreferenceHelper.getSavedItems(mContext);
            for (SavedItem item : savedItems) {

                L.log("item:" + item.toString());
                if (item.equals(currentSavedItem)) {
                    L.log("item exists in savedItems preference: " + routeTag + " " + directionTag + " " + stopTag);
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * The up intent carries from_class = TAG. When the system says the task must be rebuilt, or
     * the launch intent has the deep-link flag, the parent is started with a synthetic back stack.
     * Otherwise the activity navigates up into the existing task.
     */
    private void openParentActivity() {

        L.log();

        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.putExtra("from_class", TAG);

        boolean shouldUpRecreateTask = NavUtils.shouldUpRecreateTask(this, upIntent);
        boolean isDeeplinkIntent = getIntent().getBooleanExtra("is this action a deeplink", false);

        if (shouldUpRecreateTask || isDeeplinkIntent) {

            L.log("TaskStackBuilder creating..");
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {
            L.log("Navigating upto");
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    @Override
    public void onBackPressed() {

        L.log();

        // A deep-link launch goes straight up to the parent with navigateUpTo, skipping the
        // task-stack check; any other back press takes the same path as the Home button, and
        // super.onBackPressed is not called.
        if (getIntent().getBooleanExtra("is this action a deeplink", false)) {

            Intent upIntent = NavUtils.getParentActivityIntent(this);
            upIntent.putExtra("from_class", TAG);

            NavUtils.navigateUpTo(this, upIntent);
        } else {
            openParentActivity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        L.log();

        // Starts as true for handled items; only the final branch sets it false, after passing the
        // item to super.
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {

            L.log("onOptionsItemSelected: home");
            openParentActivity();

        } else if (itemId == R.id.menu_item_refresh) {
            L.log();

            // Reads the spinner rather than relying on mDirectionId; the leading row's -99999
            // fails the > 0 check and skips the reload. The route id is not checked here.
            mDirectionId = (int) mDirectionsSpinner.getSelectedItemId();
            if (mDirectionId > 0 && mStopId > 0) {

                loadPrediction(mRouteId, mDirectionId, mStopId);
            }

        } else if (itemId == R.id.menu_item_share) {

            if (mRouteId > 0 && mStopId > 0 && mDirectionId > 0) {
                L.log("share route detail prediction");

                String agency = getString(R.string.settings_default_agency_value);
                String routeTag = Helper.getRouteTagForId(mRouteId, mContext);
                String directionTag = Helper.getDirectionTagForId(mDirectionId, mContext);

                Stop stop = Helper.getStopObjectForRowId(mStopId, mContext);

                if (stop != null) {
                    // The message is the uppercased agency and the stop title, plus " going " and
                    // the direction name when present, e.g. "AGENCY Main St going Outbound".
                    String message = agency.toUpperCase(Locale.US) + " " + stop.mTitle;
                    if (stop.mDirectionName != null && !stop.mDirectionName.equals("")) {
                        message += " going " + stop.mDirectionName;
                    }

                    // An encoding failure while building the share URL is only printed, and
                    // nothing is shared.
                    try {
                        String url = AppIndexUriHelper.getUrlForRouteDetail(agency, routeTag, directionTag, stop.mTag, mContext);
                        launchShareDeeplinkIntent(item, message, url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Sharing needs the full trio, so otherwise the user is asked to pick a direction
                // and stop first.
                Toast.makeText(mContext, R.string.select_direction_stop_first, Toast.LENGTH_SHORT).show();
            }

        } else {

            super.onOptionsItemSelected(item);
            result = false;
        }
        return result;
    }

    /**
     * Looks up the direction and stop titles by row id, each from column 0 of the first row; a
     * missing row leaves that part empty. Direction "Outbound" and stop "Main St" give "OUTBOUND
     * \n Main St". Each cursor is closed in finally even if reading throws.
     */
    private String getRouteDirectionStopTitle(int directionId, int stopId) {

        String directionTitle = "";
        String stopTitle = "";

        Uri directionUri = ContentUris.withAppendedId(ContentUriHelper.getDirectionUri(getApplicationContext()), directionId);
        Cursor directionCursor = getContentResolver().query(directionUri, new String[]{"title"},
                null, null, null);
        try {
            if (directionCursor.getCount() > 0) {
                directionCursor.moveToFirst();
                directionTitle = directionCursor.getString(0);
            }
        } finally {
            directionCursor.close();
        }

        Uri stopUri = ContentUris.withAppendedId(ContentUriHelper.getStopUri(getApplicationContext()), stopId);
        Cursor stopCursor = getContentResolver().query(stopUri, new String[]{"title"}, null, null, null);
        try {
            if (stopCursor.getCount() > 0) {
                stopCursor.moveToFirst();
                stopTitle = stopCursor.getString(0);
            }
        } finally {
            stopCursor.close();
        }
        return directionTitle.toUpperCase(Locale.US) + " \n " + stopTitle;
    }

    @Override
    protected void onStop() {

        // Ends the indexing action started during the last prediction load before the activity
        // stops.
        tearDownAppIndexing();
        super.onStop();
    }

    /**
     * Connects the client and starts a view action for the current trio. A missing direction gives
     * a null tag, and a missing stop gives an empty tag, title and direction name; the route is
     * used unchecked. Only an app URI is given, no web URI. The title is the route tag, direction
     * name and stop title joined by spaces.
     */
    private void setupAppIndexing() {

        L.log();
        mClient.connect();

        String agency = getString(R.string.settings_default_agency_value);
        Route route = Helper.getRouteObject(mContext, mRouteId);
        Direction direction = Helper.getDirectionObjectForId(mContext, mDirectionId);
        String directionTag;
        if (direction != null) {
            directionTag = direction.mTag;
        } else {
            directionTag = null;
        }

        Stop stopObject = Helper.getStopObjectForRowId(mStopId, mContext);
        String stopTag = stopObject != null ? stopObject.mTag : "";

        String stopTitle = stopObject != null ? stopObject.mTitle : "";
        String directionName = stopObject != null ? stopObject.mDirectionName : "";

        Uri appUri = AppIndexUriHelper.getAppUriForRouteDetail(agency, route.mTag, directionTag,
                stopTag, mContext);

        L.log(appUri.toString());
        Uri webUri = null;

        String appIndexTitle = route.mTag + " " + directionName + " " + stopTitle;
        L.log(appIndexTitle);

        indexingAction = Action.newAction("http://schema.org/ViewAction", appIndexTitle,
                webUri, appUri);

        AppIndex.AppIndexApi.start(mClient, indexingAction);
    }

    private void tearDownAppIndexing() {

        L.log();
        // end runs only when an action was started, and disconnect runs either way, so onStop with
        // no prior load just disconnects.
        if (indexingAction != null)
            AppIndex.AppIndexApi.end(mClient, indexingAction);
        mClient.disconnect();
    }

    /**
     * Enables the stop button, shows the stop title, starts the fetch and syncs the star. It is
     * used from onCreate with a complete trio and after a stop is chosen. The title comes from the
     * mStopId field, which both callers set beforehand.
     */
    private void processForPrediction(int routeId, int directionId, int stopId) {

        L.log("routeId:" + routeId + "directionId:" + directionId + "stopId:" + stopId);

        btnSelectStop.setEnabled(true);
        String stopTitle = Helper.getStopTitleForId(mContext, mStopId);
        btnSelectStop.setText(stopTitle);

        loadPrediction(routeId, directionId, stopId);

        updateCheckFavorite();
    }

    /**
     * Reads a routeId extra, 0 when absent, and compares it with mRouteId; onPause unregisters it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            L.log();

            String action = intent.getAction();
            int updatedRouteId = intent.getIntExtra("routeId", 0);
            L.log(action + "  updatedRouteId:" + updatedRouteId + "  mRouteId:");
            if (updatedRouteId != mRouteId) {
            }
        }
    };

    /*
    * Listeners
    * */
    private AdapterView.OnItemClickListener predictionItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            L.log();

            // position 0 is the list header
            Prediction prediction = mPredictionAdapter.getItem(position - 1);

            // Opens the vehicle map for the clicked prediction's route tag at the current stop,
            // with TAG as the caller.
            IntentHelper.startVehiclesMapActivity(mContext, prediction.routeTag, mStopId, TAG);
        }
    };

    /**
     * One callbacks object serves both loaders, switching on the loader id.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            L.log();
            switch (id) {
                case LOADER_ID_TITLE: {

                    // Title query: the single route row by id, whose column 0 onLoadFinished reads
                    // as the title.
                    Uri routeUri = ContentUris.withAppendedId(
                            ContentUriHelper.getRouteUri(getApplicationContext()), mRouteId);
                    return new CursorLoader(mContext, routeUri,
                            new String[]{"title"},
                            null, null, null);
                }
                case LOADER_ID_DIRECTION: {

                    String[] projection = new String[]{"_id",
                            "title", "name"};

                    // Only direction rows whose useForUI column holds the text 'true' are listed.
                    String selection = "useForUI= 'true'";

                    Uri directionUri = ContentUriHelper.getDirectionUri(mRouteId, getApplicationContext());
                    return new CursorLoader(mContext,
                            directionUri,
                            projection,
                            selection,
                            null,
                            null);
                }
                // Unknown ids yield no loader.
                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

            L.log();

            switch (loader.getId()) {
                case LOADER_ID_TITLE:
                    // An empty result only builds and prints an exception, so the titles keep
                    // their earlier values.
                    if (data.getCount() > 0) {
                        data.moveToFirst();
                        mActionBarTitle = data.getString(0);
                        // The route title goes to the action bar and to the labelRoute view, which
                        // is looked up here rather than in setupView.
                        getActionBar().setTitle(mActionBarTitle);

                        mTvTitle = findViewById(R.id.labelRoute);
                        mTvTitle.setText(mActionBarTitle);
                        mTvTitle.setTypeface(C.Font.getTypeface(
                                getApplicationContext(), "fonts/Roboto-Light.ttf"));
                    } else {
                        try {
                            throw new Exception("No record found");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case LOADER_ID_DIRECTION: {
                    // Add choose direction option
                    String[] projection = new String[]{"_id",
                            "title", "name"};
                    // Uses the same columns as the loader projection, so the two cursors line up
                    // in the MergeCursor. The extra row sits at position 0 with id -99999, which
                    // the spinner listener treats as no direction.
                    MatrixCursor matrixCursor = new MatrixCursor(projection);
                    matrixCursor.addRow(new Object[]{-99999, "Choose Direction", "Choose Direction"});

                    Cursor[] cursors = {matrixCursor, data};
                    data = new MergeCursor(cursors);
                    // The adapter now reads the merged cursor, whose loaded rows start at position
                    // 1.
                    mDirectionAdapter.swapCursor(data);
                    mDirectionAdapter.notifyDataSetChanged();

                    // Restores the saved or passed direction: with rows [3, 7] and mDirectionId 7
                    // the merged position is 2. setSelection also reaches
                    // itemSelectedDirectionListener.
                    if (mDirectionId > 0) {
                        int itemPositionDirection = getPositionForId(data, mDirectionId);
                        mDirectionsSpinner.setSelection(itemPositionDirection);
                    }
                }
                break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

            L.log();

            // Only the direction adapter holds a loader cursor, and clearing it stops the adapter
            // from reading a cursor the loader is releasing.
            switch (loader.getId()) {
                case LOADER_ID_DIRECTION:
                    if (mDirectionAdapter != null) {

                        mDirectionAdapter.swapCursor(null);
                        mDirectionAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private View.OnClickListener mapRouteButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Opens the route path map for the route alone; the direction and stop are not passed.
            IntentHelper.startRoutePathMapActivity(mContext, mRouteId, TAG);
        }
    };

    /**
     * The choose-stop dialog's callback; the activity itself, so a dialog that the system makes
     * again reaches it too.
     */
    @Override
    public void setStop(long stopId) {

        L.log();

        // Narrows the row id to int before processForPrediction reloads predictions and syncs the
        // star.
        mStopId = (int) stopId;
        processForPrediction(mRouteId, mDirectionId, mStopId);

        updateCheckFavorite();
    }

    private View.OnClickListener btnSelectStopOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The dialog gets the current direction to list its stops, and the activity as its
            // callback, which receives the pick in setStop.
            ChooseStopDialogFragment chooseStopDialogFragment = ChooseStopDialogFragment.newInstance(mDirectionId, RouteDetailActivity.this);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            chooseStopDialogFragment.show(transaction, "ChooseStopDialogFragment");
        }
    };

    /**
     * Fires for user picks and for selections set in code, such as the restore in onLoadFinished.
     */
    private AdapterView.OnItemSelectedListener itemSelectedDirectionListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            L.log();

            // Looked up again by id to read the new selection; it is the same view as parent when
            // the id check below passes.
            Spinner spinnerDirections = findViewById(R.id.spinnerDirections);
            int parentId = parent.getId();
            if (parentId == R.id.spinnerDirections) {

                // -99999 is the id of the row prepended in onLoadFinished.
                if (parent.getSelectedItemId() == -99999) {
                    // choose a direction is selected
                    btnSelectStop.setEnabled(false);

                } else {

                    // A stop chosen earlier is kept across a direction change and its title shown
                    // again; with none, the button asks the user to choose one.
                    if (mStopId != 0) {
                        String stopTitle = Helper.getStopTitleForId(mContext, mStopId);
                        btnSelectStop.setText(stopTitle);
                    } else {
                        btnSelectStop.setText(R.string.choose_a_stop);
                        mStopId = 0;
                    }
                    btnSelectStop.setEnabled(true);
                }

                // When the sentinel is selected, mDirectionId becomes -99999. It is negative, so
                // every "> 0" check treats the direction as unset and the star is hidden.
                mDirectionId = (int) spinnerDirections.getSelectedItemId();
                updateCheckFavorite();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    };

    /**
     * Builds the item from the tags of the current trio, titled like "(22) OUTBOUND \n Main St"
     * through getRouteDirectionStopTitle. With no route tag the title starts with a space. It
     * reacts only to taps, since updateCheckFavorite detaches it while syncing.
     */
    private CompoundButton.OnCheckedChangeListener checkBoxStarListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


            String routeTag = Helper.getRouteTagForId(mRouteId, getApplicationContext());
            String directionTag = Helper.getDirectionTagForId(mDirectionId, getApplicationContext());
            String stopTag = Helper.getStopTagForId(mStopId, getApplicationContext());
            String title = "";
            if (routeTag != null) {
                title = "(" + routeTag + ")";
            }
            title += " " + getRouteDirectionStopTitle(mDirectionId, mStopId);

            SavedItem currentItem = new SavedItem();
            currentItem.setAsRouteItem(routeTag, directionTag, stopTag, title, -1);

            // Checking stores the route/direction/stop as a favorite, and unchecking removes it.
            if (isChecked) {
                SharedPreferenceHelper.putFavorites(mContext, currentItem);
            } else {
                // its unchecked
                SharedPreferenceHelper.deleteFavorites(mContext, currentItem);
            }
        }
    };
}
