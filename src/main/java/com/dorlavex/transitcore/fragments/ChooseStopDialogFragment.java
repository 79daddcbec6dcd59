/*
 * Shows a dialog that lists the stops of one direction, read from a content provider, and narrows
 * the list as the user types. onAttach restores the direction from the arguments and opens the
 * first cursor. onCreateView gives that cursor to the adapter and wires up the text box, the
 * filter and the click listener. Each change to the text runs the filter provider, which queries
 * again and stores the new cursor in the same field that onDetach later closes. A tapped row's id
 * goes to the callback, or to the host activity, and the dialog then closes.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.adapters.StopsCursorAdapter;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.ContentUriHelper;
import com.dorlavex.transitcore.utilities.L;

public class ChooseStopDialogFragment extends DialogFragment implements TagListener {

	/**
	 * An instance field rather than a static one; onGetTag returns it.
	 */
	public final String TAG = ChooseStopDialogFragment.class.getName();
	private EditText editTextFilterStops;
	private OnStopSelected stopSelector;
	private StopsCursorAdapter stopsCursorAdapter;
	private Cursor cursor;
	private ListView stopsListView;
	/**
	 * Stays 0 until onAttach reads the argument bundle.
	 */
	private int directionId = 0;

	/**
	 * Receives the row id the list reports for the tapped row, which the cursor's _id column
	 * supplies.
	 */
	public interface OnStopSelected {
		void setStop(long stopId);
	}

	/**
	 * When the system recreates the fragment it uses this constructor, so stopSelector stays null
	 * and onAttach falls back to the activity.
	 */
	public ChooseStopDialogFragment() {
	}

	/**
	 * The queries read the field, which onAttach sets again from the arguments bundle, so a dialog
	 * that the system makes again through the empty constructor lists the same direction.
	 */
	private ChooseStopDialogFragment(int directionId, OnStopSelected stopSelector) {
		L.log();
		this.directionId = directionId;
		this.stopSelector = stopSelector;
	}

	/**
	 * The direction goes both into the field and into the bundle under "directionId". For example,
	 * newInstance(3, cb) stores 3, and onAttach reads 3 back.
	 */
	public static ChooseStopDialogFragment newInstance(int directionId,
			OnStopSelected stopSelector) {
		L.log();
		ChooseStopDialogFragment f = new ChooseStopDialogFragment(directionId, stopSelector);
		Bundle args = new Bundle();
		args.putInt("directionId", directionId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		L.log();
		// Requires the bundle set by newInstance. Bundle.getInt returns 0 when the key is absent.
		directionId = getArguments().getInt("directionId");
		// Made again by the system, the dialog has no callback and reports to the host activity.
		if (stopSelector == null) {
			// The host activity must implement OnStopSelected, or this cast throws
			// ClassCastException.
			stopSelector = (OnStopSelected) activity;
		}
		// Passes no selection, so this first cursor holds every stop at this direction's URI.
		Uri contentUri = ContentUriHelper.getStopUri(directionId, getActivity());
		cursor = activity
				.getContentResolver()
				.query(contentUri,
						new String[] { "Stops._id", "Stops.title", "Stops.stopId", "Stops.lat",
								"Stops.lon" }, null, null, null);
	}

	@Override
	public void onDetach() {
		// Closes the cursor the adapter holds: the one opened in onAttach or the latest filter's.
		cursor.close();
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.log();
		View rootView = inflater.inflate(R.layout.choose_stop_dialog_fragment, container);
		final Typeface robotoLight = C.Font.getTypeface(getActivity(), "fonts/Roboto-Light.ttf");
		editTextFilterStops = rootView.findViewById(R.id.editTextFilterStops);
		editTextFilterStops.setTypeface(robotoLight);
		editTextFilterStops.addTextChangedListener(textWatcher);

		stopsListView = rootView.findViewById(R.id.stopsListView);
		stopsCursorAdapter = new StopsCursorAdapter(getActivity(), cursor, 0);
		stopsListView.setAdapter(stopsCursorAdapter);
		// The adapter's filter runs this provider's query for each constraint it receives.
		stopsCursorAdapter.setFilterQueryProvider(filterQueryProvider);
		stopsListView.setOnItemClickListener(stopListViewItemClickListener);

		getDialog().setTitle("Choose Stop");
		return rootView;
	}

	private AdapterView.OnItemClickListener stopListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The id is the row id from the adapter, which comes from the Stops._id column.
			stopSelector.setStop(id);
			dismiss();
		}
	};

	private FilterQueryProvider filterQueryProvider = new FilterQueryProvider() {

		@Override
		public Cursor runQuery(CharSequence constraint) {

			// The query matches the constraint anywhere in the title. Typing "main" passes
			// "%main%" and keeps every title that contains main. Clearing the box passes "%%",
			// which matches every non-null title.
			Uri contentUri = ContentUriHelper.getStopUri(directionId, getActivity());
			// the typed text is passed as an argument so it is never parsed as SQL
			cursor = getActivity().getContentResolver().query(
					contentUri,
					new String[] { "Stops._id", "Stops.title", "Stops.stopId", "Stops.lat",
							"Stops.lon" },
					"Stops.title LIKE ?", new String[] { "%" + constraint + "%" }, null);
			// Storing the cursor in the field lets onDetach reach the most recent one.
			return cursor;
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each change sends the whole current text, not just the typed characters, so every
			// query starts from all stops of the direction.
			stopsCursorAdapter.getFilter().filter(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public String onGetTag() {
		return TAG;
	}
}
