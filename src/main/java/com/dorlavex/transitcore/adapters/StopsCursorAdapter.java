/*
 * Turns a cursor of stops into single-line text rows: newView makes a row view once, and bindView
 * fills it for each cursor position.
 */
package com.dorlavex.transitcore.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavex.transitcore.utilities.C;

/**
 * Cursor adapter for the stops of a direction. Each row shows the stop's title, and the row id is
 * the stop's _id.
 */
public class StopsCursorAdapter extends CursorAdapter {

	public StopsCursorAdapter(Context context, Cursor c, int flags) {
		// CursorAdapter needs an _id column in the cursor, and its value is what the list reports
		// as a row's id.
		super(context, c, flags);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		TextView textView = (TextView) LayoutInflater.from(context).inflate(
				android.R.layout.simple_list_item_1, parent, false);
		// The font is set only in newView, because recycled rows keep it and bindView just
		// replaces the text.
		textView.setTypeface(C.Font.getTypeface(context, "fonts/Roboto-Light.ttf"));
		return textView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor.getColumnIndex("title")));
	}
}
