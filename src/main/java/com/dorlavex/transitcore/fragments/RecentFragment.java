/*
 * Lists the user's recently viewed routes and stops with live arrival predictions. Items are read
 * from shared preferences, sorted and shown through a RecentAdapter in a busy state. Then one
 * PredictionsAsyncTask per item fills in that item's predictions and re-sorts and swaps the list
 * into the adapter as each result arrives. The options menu offers sharing, which is handed to the
 * host activity, and a refresh that runs the same load again.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.adapters.RecentAdapter;
import com.dorlavex.transitcore.asynctasks.PredictionsAsyncTask;
import com.dorlavex.transitcore.interfaces.OnShareMenuItemSelectedListener;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.RecentItem;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentFragment extends Fragment implements TagListener {

    public static final String TAG = RecentFragment.class.getName();
    RecentAdapter mAdapter;
    Context mContext;
    ListView mListView;
    List<RecentItem> mRecentItems = new ArrayList<>();
    private OnShareMenuItemSelectedListener mOnShareMenuItemSelectedListener;

    public static RecentFragment getInstance() {
        RecentFragment fragment = new RecentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity must implement OnShareMenuItemSelectedListener, or the cast below throws.
     * The application context is kept for preference, font and adapter use.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mOnShareMenuItemSelectedListener = (OnShareMenuItemSelectedListener)activity;
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MyApplication) getActivity().getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, RecentFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().getActionBar().setTitle(R.string.title_recent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recent_fragment_layout, container, false);
        mListView = v.findViewById(R.id.recents_list_view);
        mListView.setItemsCanFocus(true);
        TextView tvEmpty = v.findViewById(R.id.empty);
        tvEmpty.setTypeface(C.Font.getTypeface(mContext, "fonts/Roboto-Light.ttf"));
        mListView.setEmptyView(tvEmpty);
        // The adapter is built first so the list shows the stored items, still without
        // predictions, while the tasks run.
        initAdapter(false);
        loadPredictionsAndSetAdapter(mRecentItems);
        return v;
    }

    /**
     * Reloads the items from preferences, gives each one an empty prediction list, sorts them and
     * installs a new adapter. isCancelled only chooses the busy flag: busy for a normal load, not
     * busy when the calling task was cancelled.
     */
    private void initAdapter(boolean isCancelled){
        mRecentItems = SharedPreferenceHelper.getRecentItems(mContext);
        for(RecentItem recentItem : mRecentItems){
            recentItem.mSavedItem.predictions = new ArrayList<>();
        }
        Collections.sort(mRecentItems);
        mAdapter = new RecentAdapter(mContext, mRecentItems);
        if(isCancelled){
            mAdapter.setBusy(false);
        }else{
            mAdapter.setBusy(true);
        }
        mListView.setAdapter(mAdapter);
    }

    private void loadPredictionsAndSetAdapter(final List<RecentItem> recentItems) {
        for (RecentItem recentItem : recentItems) {
            // Each task's onPreExecute rebuilds mRecentItems and mAdapter from preferences.
            // Results are stored in the items of the list passed in, and that list is then sorted
            // and swapped into whichever adapter is current at that moment.
            PredictionsAsyncTask predictionsAsyncTask = new PredictionsAsyncTask(getActivity()){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    initAdapter(isCancelled());
                }

                @Override
                protected void onPostExecute(List<Prediction> predictions) {
                    super.onPostExecute(predictions);
                    recentItem.mSavedItem.predictions = predictions;
                    if(mAdapter!=null){
                        Collections.sort(recentItems);
                        mAdapter.swapList(recentItems);
                    }
                }
            };

            // A route item passes both the route id and the stop row id, and a stop item passes
            // only the stop row id. Items of any other type start no task.
            if ("route".equals(recentItem.mSavedItem.itemType)) {
                String routeTag = recentItem.mSavedItem.routeTag;
                String stopTag = recentItem.mSavedItem.stopTag;
                int routeId = Helper.getIdForRouteTag(routeTag, mContext);
                Stop stopObject = Helper.getStopObjectForStopTag(stopTag, mContext);
                predictionsAsyncTask.execute(routeId, stopObject._id);
            } else if ("stop".equals(recentItem.mSavedItem.itemType)) {
                Stop stopObject = Helper.getStopObjectForStopTag(recentItem.mSavedItem.stopTag, mContext);
                predictionsAsyncTask.execute(stopObject._id);
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favorites,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for share and refresh, and false for any other item so it can be handled
        // elsewhere.
        boolean handled = true;
        int id = item.getItemId();

        if(id == R.id.menu_item_share){
            if(mOnShareMenuItemSelectedListener!=null && item!=null){
                mOnShareMenuItemSelectedListener.launchShareIntent(item);
            }
        }else if(id == R.id.menu_item_refresh){
            // AsyncTask.execute runs onPreExecute on the calling thread before returning. So by
            // the time swapList(mRecentItems) runs, initAdapter has already replaced mRecentItems
            // and mAdapter once for each task started.
            mAdapter.setBusy(true);
            mAdapter.swapList(null);
            loadPredictionsAndSetAdapter(mRecentItems);
            mAdapter.swapList(mRecentItems);
            mAdapter.notifyDataSetChanged();
        } else{
            handled = false;
        }
        return handled;
    }

    @Override
    public String onGetTag() {
        return TAG;
    }
}
