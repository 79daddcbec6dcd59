/*
 * Shows a list of recently viewed saved routes and stops, each row with a title, a relative time
 * stamp and up to four arrival times. Rows start out busy, with a progress bar in place of the
 * results; swapList installs new items, clears the busy flag and redraws. getView builds each row
 * from the item's SavedItem: route items show minutes only beside a route icon, and stop items
 * pair a route label with the minutes. Row views are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.dorlavex.transitcore.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.DrawerItem;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.RecentItem;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.utilities.BitmapHelper;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.L;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class RecentAdapter extends BaseAdapter {
	private List<RecentItem> mRecentItems;
	List<Prediction> predictions = new ArrayList<Prediction>();
	Context mContext;

	DrawerItem drawerItem;
	OnItemMenuOverflowListener mOnItemMenuOverflowListener;

	/**
	 * Starts true, so every row shows the progress bar and hides results until swapList or
	 * setBusy(false) runs.
	 */
	boolean isBusy = true;

	/**
	 * Static, so all instances share one inflater, and each constructor call replaces it with one
	 * from its own context.
	 */
	static LayoutInflater mInflater;

	public interface OnItemMenuOverflowListener {
		public void onItemOverflowMenuClick(View v);
	}

	public RecentAdapter(Context context,
			List<RecentItem> recentItems) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mRecentItems = recentItems;
		
	}

	public void setBusy(boolean status) {
		isBusy = status;
	}

	/**
	 * Replacing the list and clearing the busy flag before notifyDataSetChanged makes the redrawn
	 * rows show results instead of the progress bar.
	 */
	public void swapList(List<RecentItem> recentItems) {
		mRecentItems = recentItems;
		setBusy(false);
		notifyDataSetChanged();
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		RecentItem recentItem = getItem(position);
		
		L.log("recentItem="+recentItem.toString());

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.recent_fragment_list_view_row, parent, false);
		}
		
		ViewHolder viewHolder = new ViewHolder();

		// Only a freshly inflated row has no tag, so view lookups and typeface setup run once per
		// row view and recycled rows reuse the stored holder.
		if (convertView.getTag() == null) {
			viewHolder.txtTitle = convertView
					.findViewById(R.id.recent_listview_row_txtTitle);
			viewHolder.txtTitle.setTypeface(C.Font.getTypeface(mContext,
					"fonts/Roboto-Light.ttf"));
			viewHolder.txtWhen = convertView
					.findViewById(R.id.recent_when);
			viewHolder.txtWhen.setTypeface(C.Font.getTypeface(mContext,
					"fonts/Roboto-Light.ttf"));
			viewHolder.resultContainer = convertView
					.findViewById(R.id.recent_fragment_result_container);
			// Slot order matters: index i in txtResults is recent_routes_result i, and the display
			// loop below reads exactly four entries.
			viewHolder.txtResults
					.add(convertView
							.findViewById(R.id.recent_routes_result0));
			viewHolder.txtResults
					.add(convertView
							.findViewById(R.id.recent_routes_result1));
			viewHolder.txtResults
					.add(convertView
							.findViewById(R.id.recent_routes_result2));
			viewHolder.txtResults
					.add(convertView
							.findViewById(R.id.recent_routes_result3));
			
			for (TextView tv : viewHolder.txtResults)
				tv.setTypeface(C.Font.getTypeface(mContext,
						"fonts/Roboto-Light.ttf"));
			
			viewHolder.progressBar = convertView
					.findViewById(R.id.progressBar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (isBusy) {
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.resultContainer.setVisibility(View.GONE);
		} else {
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.resultContainer.setVisibility(View.VISIBLE);
		}

		List<String> results = new ArrayList<String>();

		String title;

		
		L.log("savedItem:"+recentItem.toString());
		
			title = recentItem.mSavedItem.customTitle;

			// Both branches read predictions from mSavedItem, so every item reaching here needs a
			// non-null mSavedItem.
			if ("route".equals(recentItem.mSavedItem.itemType)) {
				Drawable left = BitmapHelper.getRouteDrawable(mContext,
						recentItem.mSavedItem.routeTag, -1);
				viewHolder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(
						left, null, null, null);

				// Route rows show only minutes, because the route drawable on the title already
				// names the route.
				for (Prediction p : recentItem.mSavedItem.predictions) {
					results.add(getFormattedMinuteString(p.minutes));
				}
			} else if ("stop"
					.equals(recentItem.mSavedItem.itemType)) {

				viewHolder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_stop, 0, 0, 0);
				//String of route tag or routetitle
				for (Prediction p : recentItem.mSavedItem.predictions) {
					// Uses the shorter label: with tag "10" and title "10-Downtown" the row shows
					// "10" above "5 min".
					String s = p.routeTag.length() < p.routeTitle.length() ? p.routeTag
							: p.routeTitle;
					results.add(s + " \n" + getFormattedMinuteString(p.minutes));
				}
			} else {
				// Assert.fail throws AssertionFailedError, so an item of any other type stops the
				// row from rendering.
				Assert.fail("saveditem neither route nor stop");
			}

		viewHolder.txtTitle.setText(title);

		CharSequence timeStringFormat = DateUtils
				.getRelativeTimeSpanString(recentItem.mTimestampInMilli);

		viewHolder.txtWhen.setText(timeStringFormat);

		// Only four result TextViews exist, so at most four results are shown. Six predictions
		// show the first four. Two predictions set slots 0 and 1 and clear the others.
		int max = 4;
		if (results.size() < max)
			max = results.size();

		for (int i = 0; i < 4; i++)
			viewHolder.txtResults.get(i).setText(i < max ? results.get(i) : "");

		// The row takes the saved item's background color, applied with setBackground from API 16
		// and setBackgroundDrawable below it.
		ColorDrawable colorDrawable = new ColorDrawable(
				recentItem.mSavedItem.backgroundColor);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			convertView.setBackground(colorDrawable);
		} else {
			convertView.setBackgroundDrawable(colorDrawable);
		}
		
		return convertView;
	}

	
	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be attached before any data arrives.
		return mRecentItems != null ? mRecentItems.size() : 0;
	}

	public String getItemType(int position) {
		String type = "unknown";
		// Returns "unknown" when the item has no saved item, instead of reading a type from null.
		SavedItem savedItem = mRecentItems.get(position).mSavedItem;
		if (savedItem != null) {
			type = savedItem.itemType;
		}
		return type;
	}

	public RecentItem getItem(int position) {
		return mRecentItems.get(position);
	}

	public long getItemId(int position) {
		// The row id is the saved item's database _id, not the position.
		return mRecentItems.get(position).mSavedItem._id;
	}

	/**
	 * Maps a minutes string for display: "" becomes "n/a", "0" becomes "due", and "7" becomes "7
	 * min".
	 */
	private static String getFormattedMinuteString(String min) {
		String minuteString = "";
		if (min.equals(""))
			minuteString = "n/a";
		else if (min.equals("0"))
			minuteString = "due";
		else
			minuteString = min + " min";

		return minuteString;
	}

	static class ViewHolder {
		TextView txtTitle;
		TextView txtWhen;
		List<TextView> txtResults = new ArrayList<TextView>();
		LinearLayout resultContainer;
		ProgressBar progressBar;
		ImageButton imageOverflowMenuButton;
	}

}
