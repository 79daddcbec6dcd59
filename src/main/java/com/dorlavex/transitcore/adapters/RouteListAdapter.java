/*
 * Binds a cursor of routes to list rows that show each route's title and an image button. A click
 * on the button reports that row's _id to the RouteListRowListener given at construction. newView
 * only inflates; bindView sets up a ViewHolder in the view's tag on first use and fills the row.
 */
package com.dorlavex.transitcore.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.utilities.C;

public class RouteListAdapter extends CursorAdapter {
	private ViewHolder viewHolder;
	private RouteListRowListener mListener;

	public RouteListAdapter(Context context, Cursor c, RouteListRowListener listener) {
		// The false flag turns off automatic requery, so rows reflect the cursor as it stands
		// until a new cursor is given.
		super(context, c, false);
		mListener = listener;
	}

	public interface RouteListRowListener {
		public abstract void routePathImageClicked(int routeId);
	}

	@Override
	public View newView(final Context context, Cursor cursor, ViewGroup parent) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.route_list_view, parent, false);
		return view;
	}

	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {
		// A view from newView has no tag yet; the holder is created once and reused each time the
		// view is rebound.
		viewHolder = (ViewHolder) view.getTag();

		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.imageView = view
					.findViewById(R.id.route_image_button);
			viewHolder.textView = view
					.findViewById(R.id.route_text_view0);
			viewHolder.textView.setTypeface(C.Font.getTypeface(context,
					"fonts/Roboto-Light.ttf"));

			view.setTag(viewHolder);
		}

		// Read into a final local for each bind, so a recycled row's click reports the route it
		// currently shows, not an earlier one.
		final int routeId = cursor.getInt(cursor.getColumnIndex("_id"));
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.routePathImageClicked(routeId);
			}
		});
		viewHolder.textView.setText(cursor.getString(cursor
				.getColumnIndex("title")));

	}

	static class ViewHolder {
		public TextView textView;
		public ImageView imageView;
	}

}
