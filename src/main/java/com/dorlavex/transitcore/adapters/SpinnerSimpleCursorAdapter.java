/*
 * Cursor adapter for the directions spinner that adds nothing to SimpleCursorAdapter; all of its
 * behaviour comes from the parent.
 */
package com.dorlavex.transitcore.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

/**
 * SimpleCursorAdapter for the directions spinner. Its drop-down rows are made by the inherited
 * getDropDownView, which binds them through bindView and so through the same ViewBinder as the
 * selected row.
 */
public class SpinnerSimpleCursorAdapter extends SimpleCursorAdapter {

	/**
	 * The arguments go to the parent unchanged: the from column names map pairwise onto the to
	 * view ids.
	 */
	public SpinnerSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}
}
