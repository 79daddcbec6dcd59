/*
 * Lists the unexpired hotstops that HotstopManager holds and lets the user add or delete them
 * through a Google location-services client. To add one, the menu checks the two-item limit and
 * whether location is on, then starts a map activity to pick a stop. onActivityResult turns the
 * returned row id into a Stop and gives a new Hotstop, along with the client, to the manager.
 * Deleting asks for confirmation and needs the client to be connected. The list is rebuilt on
 * every onResume and whenever the local broadcast receiver hears that a geofence was added.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.activities.ChooseHotstopMapActivity;
import com.dorlavex.transitcore.adapters.HotStopAdapter;
import com.dorlavex.transitcore.interfaces.OnShareMenuItemSelectedListener;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.Hotstop;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.reminder.hotstops.geofences.HotstopManager;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.ConnectivityHelper;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;

import java.util.List;

public class HotstopFragment extends Fragment implements TagListener, HotStopAdapter.HotstopAdapterListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = HotstopFragment.class.getName();

    /**
     * Links onActivityResult to the map activity started from the add item.
     */
    protected static final int NEW_HOT_STOP_REQUEST_CODE = 25646;
    private ListView mListView;
    /**
     * Replaced as a whole by onCreateView and reloadList rather than changed in place.
     */
    List<Hotstop> hotstops;
    private HotStopAdapter adapter;

    private GoogleApiClient mGoogleApiClient;
    Context mContext;
    private OnShareMenuItemSelectedListener shareMenuItemSelectedListener;
    boolean shouldDisconnect = false;
    GeofenceBroadcastReceiver geofenceBroadcastReceiver;

    public static HotstopFragment newInstance() {
        L.log();
        HotstopFragment fragment = new HotstopFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The host activity must implement OnShareMenuItemSelectedListener, or this cast throws.
        shareMenuItemSelectedListener = (OnShareMenuItemSelectedListener) activity;
        // The client is built here, connected in onResume and disconnected in onDestroy. Delete
        // refuses to run until it is connected.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The same request code goes to both the resolution and the error dialog. Both are started
        // with the activity, so any result goes to the activity, not to this fragment.
        int CONNECTION_FAILURE_RESOLUTION_REQUEST = 154165;
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this.getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            // If no resolution is available, display a dialog to the
            // user with the error.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this.getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            // getErrorDialog can return null for an error code it has no dialog for, so nothing is
            // shown in that case.
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        L.log();

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Nothing waits for the connection here; onDeleteClicked checks isConnected itself.
        L.log();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setHasOptionsMenu(true);
        getActivity().getActionBar().setTitle(
                getResources().getString(R.string.title_hotstops));

        // This action string must match the one broadcast when a geofence is added. The receiver
        // then reloads the list. It is registered locally, so only broadcasts from this process
        // arrive, and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("ASZXVL GEOFENCE ADDED");
        geofenceBroadcastReceiver = new GeofenceBroadcastReceiver();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(geofenceBroadcastReceiver, intentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.hotstops, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_share) {
            shareMenuItemSelectedListener.launchShareIntent(item);
            return true;
        } else if (itemId == R.id.menu_item_add_new_hotstop) {

            // The limit counts the rows in the list, which are the unexpired hotstops. With two
            // rows shown, the toast appears and no activity starts.
            if (mListView.getCount() >= 2) {
                // show a Toast here, not Alert Dialog
                Toast.makeText(mContext, R.string.only_two_alarms_remove_one_to_create_another_, Toast.LENGTH_SHORT).show();
            } else if (!ConnectivityHelper.isLocationOn(getActivity())) {
                ConnectivityHelper.showGpsWifiDialog(getActivity());
            } else {
                Intent intent = new Intent(getActivity(),
                        ChooseHotstopMapActivity.class);
                // The extra carries this fragment's class name.
                intent.putExtra("from_class", TAG);
                startActivityForResult(intent, NEW_HOT_STOP_REQUEST_CODE);
            }
        }
        return handled;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.log();
        if (requestCode == NEW_HOT_STOP_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            // The extra is a stop's row id, so it is looked up with getStopObjectForRowId. A
            // missing key gives 0.
            int stopId = data.getExtras().getInt("stopId");
            Stop stop = Helper.getStopObjectForRowId(stopId,
                    getActivity());
            L.log("stop : " + stop);
            // When no stop is found for the id, nothing is added.
            if (stop != null) {
                Hotstop hotstop = new Hotstop(stop);
                // The list is not reloaded here. It refreshes on the next onResume and when the
                // geofence-added broadcast arrives.
                HotstopManager.getInstance().addHotstop(getActivity(), hotstop, mGoogleApiClient);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        L.log();
        // With attachToRoot false, the FrameLayout only supplies layout parameters for the
        // inflated root and does not become its parent.
        View view = inflater.inflate(R.layout.fragment_hotspots, Helper.buildFrameLayoutContainer(getActivity()), false);
        mListView = view.findViewById(R.id.listview_hotstops);


        TextView tv = view
                .findViewById(R.id.hotstop_home_message);
        tv.setTypeface(C.Font.getTypeface(getActivity(), "fonts/Roboto-Light.ttf"));
        // This first list is replaced by reloadList when onResume runs.
        hotstops = HotstopManager.getInstance().getUnExpiredHotstops(getActivity());

        adapter = new HotStopAdapter(getActivity().getApplicationContext(), hotstops, this);
        TextView emptyView = view.findViewById(R.id.empty);
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        L.log();
        // connect is asynchronous, so a delete tapped right after resuming can still find the
        // client not connected and show the toast.
        mGoogleApiClient.connect();
        reloadList(getActivity());
        ((MyApplication) getActivity().getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
    }

    @Override
    public void onDeleteClicked(final Hotstop hotStop) {

        L.log();
        if (!mGoogleApiClient.isConnected()) {
            Toast.makeText(getActivity(), "Google play services is not connected", Toast.LENGTH_SHORT).show();

        } else {
            AlertDialog confirmDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(
                            "Confirm Delete")
                    .setMessage(
                            R.string.delete_this_hotstop_)
                    .setPositiveButton(R.string.delete,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The manager gets the client so it can remove the hotstop
                                    // through location services.
                                    HotstopManager.getInstance().removeHotstop(getActivity(), hotStop,
                                            mGoogleApiClient);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            }).create();
            confirmDialog.show();
        }

    }

    /**
     * Builds a new adapter on each call instead of updating the old one. The context argument is
     * used for the query, and the broadcast receiver passes its own.
     */
    private void reloadList(Context context) {
        L.log();
        hotstops = HotstopManager.getInstance().getUnExpiredHotstops(context);
        adapter = new HotStopAdapter(mContext, hotstops, this);
        mListView.setAdapter(adapter);

    }

    /**
     * Builds the dialog but does not show it; the caller must show it.
     */
    public AlertDialog getErrorAlertDialog(String title, String message) {
        L.log();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        return builder.setTitle(title).setMessage(message).create();
    }

    @Override
    public void onPause() {
        L.log();
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Balances the registration made in onCreate, so the receiver stops calling reloadList
        // once the fragment is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(geofenceBroadcastReceiver);
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public String onGetTag() {
        return TAG;
    }

    /**
     * An inner, non-static class, so onReceive can call this fragment's reloadList.
     */
    class GeofenceBroadcastReceiver extends BroadcastReceiver {

        public GeofenceBroadcastReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            L.log(intent == null ? "intent is null" : "intent is okay");
            // Only the action string registered in onCreate triggers a reload.
            if (intent.getAction().equals("ASZXVL GEOFENCE ADDED")) {
                reloadList(context);
            }
        }

    }
}
