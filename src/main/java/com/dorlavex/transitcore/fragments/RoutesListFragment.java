/*
 * Shows every route from the route content provider in a list the user can filter. onCreate
 * installs a cursor adapter with no cursor and starts a CursorLoader whose result is handed to the
 * adapter. Typing in the filter box makes the adapter run its own query through the
 * FilterQueryProvider, matching on title. The keyboard type for that box comes from shared
 * preferences and can be changed in a dialog opened by the settings button. Tapping a row opens
 * the route's details, and a row's path image opens the route path map; both pass the route id as
 * "routeId".
 */
package com.dorlavex.transitcore.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.activities.RouteDetailActivity;
import com.dorlavex.transitcore.activities.RoutePathMapActivity;
import com.dorlavex.transitcore.adapters.RouteListAdapter;
import com.dorlavex.transitcore.interfaces.OnShareMenuItemSelectedListener;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.utilities.ContentUriHelper;
import com.dorlavex.transitcore.utilities.KeyboardStyle;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

public class RoutesListFragment extends ListFragment implements TagListener {

    public static final String TAG = RoutesListFragment.class.getName();
    /**
     * Identifies this fragment's loader in the activity's LoaderManager; restartLoader and
     * destroyLoader must use the same value.
     */
    private static final int LOADER_ID = 551375;
    public Context mContext;
    private RouteListAdapter mCursorAdapter;
    private EditText mFilterEditText;
    OnShareMenuItemSelectedListener shareMenuItemSelectedListener;
    private ImageButton mSettingsButton;

    /**
     * The adapter calls this when a row's path image is tapped; from_class carries this class's
     * TAG to the map screen.
     */
    private RouteListAdapter.RouteListRowListener mRouteListRowListener = new RouteListAdapter.RouteListRowListener() {
        @Override
        public void routePathImageClicked(int routeId) {
            L.log();
            Intent intent = new Intent(getActivity(), RoutePathMapActivity.class);
            intent.putExtra("routeId", routeId);
            intent.putExtra("from_class", RoutesListFragment.TAG);
            startActivity(intent);
        }

    };

    public static RoutesListFragment newInstance() {
        L.log();
        RoutesListFragment fragment = new RoutesListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        L.log();
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        getActivity().getActionBar().setTitle(R.string.title_routes);
        setHasOptionsMenu(true);
        // The adapter starts with a null cursor, and rows appear once onLoadFinished supplies one.
        mCursorAdapter = new RouteListAdapter(mContext, null, mRouteListRowListener);
        setListAdapter(mCursorAdapter);//important
        LoaderManager.enableDebugLogging(false);
        // restartLoader discards any existing loader with this id, so each onCreate runs a fresh
        // query. This uses the activity's LoaderManager, not the fragment's, so onDestroy
        // destroys the loader.
        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, loaderCallBack);
        setHasOptionsMenu(true);
    }

    /**
     * Called when the adapter filters, with the text typed so far. An empty constraint applies no
     * selection and returns all routes, while "12" becomes title LIKE "%12%" and matches any title
     * containing 12. The columns and order are the same as the loader's query, so the adapter gets
     * the same kind of cursor from either source.
     */
    private FilterQueryProvider mFilterQueryProvider = new FilterQueryProvider() {
        @Override
        public Cursor runQuery(CharSequence constraint) {
            L.log(constraint.toString());
            String selection = null;
            String[] selectionArgs = null;
            if (constraint.length() > 0) {
                selection = "title LIKE ?";
                selectionArgs = new String[]{"%" + constraint + "%"};
            }
            Uri routeUri = ContentUriHelper.getRouteUri(mContext);
            return mContext.getContentResolver().query(
                    routeUri,
                    new String[]{"_id", "title"},
                    selection,
                    selectionArgs,
                    "_id ASC");

        }
    };

    LoaderManager.LoaderCallbacks<Cursor> loaderCallBack = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
            L.log();
            return new CursorLoader(
                    mContext,
                    ContentUriHelper.getRouteUri(mContext),
                    new String[]{"_id", "title"},
                    null,
                    null,
                    "_id ASC"
            );
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            L.log();
            // swapCursor, unlike changeCursor, leaves the old cursor open, because the loader owns
            // that cursor and closes it itself.
            mCursorAdapter.swapCursor(null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            L.log();
            if (cursor != null) {
                // changeCursor closes the cursor it replaces: a filter's, or the loader's old one,
                // which the loader would close next anyway.
                mCursorAdapter.changeCursor(cursor);
            } else {
                L.log("cursor was null in onLoadFinished :(");
            }
        }
    };

    /**
     * Reads the saved keyboard style and sets the input type: NUMBER_STYLE gives a numeric keypad,
     * and any other style gives a text keyboard. This runs when the view is created and again
     * whenever the dialog reports a change.
     */
    private void updateKeyboardStyleOption(EditText editText) {
        KeyboardStyle keyboardStyle = SharedPreferenceHelper.getRouteFilterKeyboardType(getActivity());
        switch (keyboardStyle){
            case NUMBER_STYLE:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case FULL_KEYBOARD_STYLE:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.log();
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.routes_fragment_layout, container, false);
        mFilterEditText = v.findViewById(R.id.editTextFilterRoutesListView);
        mFilterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit runs the filter query again, so the list narrows as the user types,
                // and the returned cursor replaces the adapter's current one.
                mCursorAdapter.getFilter().filter(s);
            }
        });
        // The provider is set while the view is still being created, before any text can be typed,
        // so every filter goes through it.
        mCursorAdapter.setFilterQueryProvider(mFilterQueryProvider);
        updateKeyboardStyleOption(mFilterEditText);
        mSettingsButton = v.findViewById(R.id.keyboardSetting);
        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardStyleAlertDialog keyboardAlert = new KeyboardStyleAlertDialog(getActivity(), new KeyboardStyleAlertDialog.KeyboardStyleChangedListener() {
                    @Override
                    public void onKeyboardStyleChanged() {
                        L.log();
                        updateKeyboardStyleOption(mFilterEditText);
                    }
                });
                keyboardAlert.getDialog().show();
            }
        });
        return v;
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        L.log();
        super.onListItemClick(listView, v, position, id);
        Intent intent = new Intent(getActivity(), RouteDetailActivity.class);
        // id is the row's _id from the cursor, cast to int for RouteDetailActivity.
        intent.putExtra("routeId", (int) id);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        L.log();
        super.onPause();
    }

    @Override
    public void onResume() {
        L.log();
        super.onResume();
        ((MyApplication) getActivity().getApplication())
                .sendTrackers(MyApplication.TrackerName.APP_TRACKER, RoutesListFragment.this);
    }

    @Override
    public void onDestroy() {
        L.log();
        // Uses the same LOADER_ID as onCreate, so the loader started there stops delivering
        // cursors to this adapter.
        getActivity().getLoaderManager().destroyLoader(LOADER_ID);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        L.log();
        // The host activity must implement OnShareMenuItemSelectedListener, or this cast throws.
        shareMenuItemSelectedListener = (OnShareMenuItemSelectedListener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        L.log();
        inflater.inflate(R.menu.routes_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String onGetTag() {
        return TAG;
    }

}
