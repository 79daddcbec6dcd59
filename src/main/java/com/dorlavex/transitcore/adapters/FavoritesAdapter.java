/*
 * Shows saved routes and stops as rows with a title, up to four prediction texts and an overflow
 * button. While an item's predictions are null, the row shows a progress bar instead of results.
 * Callers replace the data through swapList, which also clears the busy flag and redraws the list.
 * Overflow taps are passed to the OnItemMenuOverflowListener along with that row's SavedItem.
 * Route labels in titles and results use the shorter of each route's title and tag, with the route
 * looked up through Helper by its tag.
 */
package com.dorlavex.transitcore.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.dorlavex.transitcore.models.Route;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.utilities.BitmapHelper;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends BaseAdapter {

    List<SavedItem> mSavedItems = new ArrayList<SavedItem>();
    List<Prediction> predictions = new ArrayList<Prediction>();
    /**
     * Static, so every instance shares one inflater, and each constructor call replaces it.
     */
    static LayoutInflater mInflater;
    DrawerItem drawerItem;
    /**
     * Holds the holder of the row being bound; it is overwritten at the start of each getView and
     * used only within that call.
     */
    ViewHolder viewHolder;

    //boolean to determine if we're refreshing
    boolean isBusy = true;

    //Context used for fonts, drawables and route lookups
    Context mContext;

    //Callback interface for overflow menu click
    OnItemMenuOverflowListener mOnItemMenuOverflowListener;

    public FavoritesAdapter(Context context, List<SavedItem> savedItems, OnItemMenuOverflowListener onItemMenuOverflowListener) {

        mContext = context;
        mSavedItems = savedItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOnItemMenuOverflowListener = onItemMenuOverflowListener;
    }

    /**
     * Toggles the isBusy flag - used to indicate that we're refreshing data
     */
    public void setBusy(boolean status) {
        isBusy = status;
        notifyDataSetChanged();
    }

    /**
     * Swap data on adapter
     */
    public void swapList(List<SavedItem> savedItems) {
        mSavedItems = savedItems;
        // setBusy(false) clears the flag and already calls notifyDataSetChanged.
        setBusy(false);
        notifyDataSetChanged();
    }

    /**
     * NewApi is suppressed because setBackground needs API 16 and is only reached behind the SDK
     * check below.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Retrieve the item for this item view
        final SavedItem savedItem = getItem(position);

        L.log("savedItem=" + savedItem.toString());

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.favorites_fragment_list_view_row, parent, false);
        }

        // A row view caches its ViewHolder in its tag, so findViewById and the typeface setup run
        // once per inflated view; a null tag marks a fresh view.
        viewHolder = (ViewHolder) convertView.getTag();

        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.imageOverflowMenuButton =
                    convertView.findViewById(R.id.imgBtnOptions);

            viewHolder.txtTitle = convertView.findViewById(R.id.recent_listview_row_txtTitle);
            viewHolder.txtTitle.setTypeface(C.Font.getTypeface(mContext, "fonts/Roboto-Light.ttf"));
            viewHolder.resultContainer = convertView.findViewById(R.id.recent_fragment_result_container);
            // The four result views are added in a fixed order, and the fill loop below indexes
            // them 0 to 3.
            viewHolder.txtResults.add(convertView.findViewById(R.id.recent_routes_result0));
            viewHolder.txtResults.add(convertView.findViewById(R.id.recent_routes_result1));
            viewHolder.txtResults.add(convertView.findViewById(R.id.recent_routes_result2));
            viewHolder.txtResults.add(convertView.findViewById(R.id.recent_routes_result3));
            for (TextView tv : viewHolder.txtResults) {
                tv.setTypeface(C.Font.getTypeface(mContext, "fonts/Roboto-Light.ttf"));
            }
            viewHolder.progressBar = convertView.findViewById(R.id.progressBar);

            convertView.setTag(viewHolder);
        }

        // The listener is replaced on each bind so it captures this row's savedItem rather than
        // the item the recycled view showed before.
        viewHolder.imageOverflowMenuButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View reference) {

                mOnItemMenuOverflowListener.onItemOverflowMenuClick(reference, savedItem);
            }
        });

        L.log("savedItem:" + savedItem.toString());
        String title = savedItem.customTitle;
        // Null predictions mean they are not loaded yet. The row shows the plain custom title,
        // without an icon, until they are.
        if (savedItem.predictions == null ) {
            viewHolder.txtTitle.setText(title);
            viewHolder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.resultContainer.setVisibility(View.GONE);
            L.log("savedItem.predictions was NULL");
        } else {
            List<String> results = new ArrayList<String>();

            // Comparing against the literal keeps a null itemType from throwing; such items reach
            // the else branch.
            if ("route".equals(savedItem.itemType)) {
                // if Route Type, add the routeTitle
                Drawable drawable = BitmapHelper.getRouteDrawable(mContext, savedItem.routeTag, -1);
                // Route rows show the route's drawable left of the title.
                viewHolder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                // For route rows each result holds only a time, because the title already names
                // the route.
                for (Prediction prediction : savedItem.predictions) {
                    results.add(getFormattedMinuteString(prediction.minutes));
                }

                int routeId = Helper.getIdForRouteTag(savedItem.routeTag, mContext);
                Route route = Helper.getRouteObject(mContext, routeId);

                String shorterTitle;
                // The tag wins ties. Title "Downtown Express" (16) against tag "83E" (3) gives
                // "83E", so the row reads "83E - " followed by the custom title.
                if (route.mTitle.length() < route.mTag.length()) {
                    shorterTitle = route.mTitle;
                } else {
                    shorterTitle = route.mTag;
                }
                title = shorterTitle + " - " + title;

            } else if ("stop".equals(savedItem.itemType)) {
                // if Stop Type, add the stop icon, and each route's label and time
                viewHolder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stop, 0, 0, 0);

                // Each prediction's route is looked up on its own, and its label and time are
                // joined over two lines, e.g. "83E\n5 min".
                for (Prediction p : savedItem.predictions) {
                    int routeId = Helper.getIdForRouteTag(p.routeTag, mContext);
                    Route route = Helper.getRouteObject(mContext, routeId);
                    String s = route.mTitle.length() < route.mTag.length() ? route.mTitle : route.mTag;
                    results.add(s + "\n" + getFormattedMinuteString(p.minutes));
                }
            } else {
                // Other types leave results empty, so all four result views are blanked and the
                // title stays the custom one.
                L.log("error: saveditem neither route nor stop");
            }

            viewHolder.txtTitle.setText(title);
            // No more than four result views exist, so extra predictions are dropped. Views past
            // results.size() are cleared.
            int max = 4;
            // The result count is capped at 4. With 6 predictions, max is 4 and the last two are
            // dropped; with 2, views 2 and 3 are cleared to "" so text from a recycled row does
            // not remain.
            if (results.size() < 4) {
                max = results.size();
            }
            for (int i = 0; i < 4; i++) {
                viewHolder.txtResults.get(i).setText(i < max ? results.get(i) : "");
            }

            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.resultContainer.setVisibility(View.VISIBLE);
        }

        // backgroundColor is used directly as the color int of the row's background.
        ColorDrawable colorDrawable = new ColorDrawable(savedItem.backgroundColor);
        // setBackground was added in API 16; older versions go through the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            convertView.setBackground(colorDrawable);
        } else {
            convertView.setBackgroundDrawable(colorDrawable);
        }

        // Return view
        return convertView;
    }

    /**
     * Static, so holders carry no reference to the adapter; each one is stored in its row view's
     * tag.
     */
    static class ViewHolder {
        TextView txtTitle;
        List<TextView> txtResults = new ArrayList<TextView>();
        ImageButton imageOverflowMenuButton;

        ProgressBar progressBar;
        LinearLayout resultContainer;
    }

    /**
     * Return the size of the saved items list
     */
    @Override
    public int getCount() {
        // A null list counts as empty, but the other accessors index mSavedItems without this
        // check.
        return mSavedItems != null ? mSavedItems.size() : 0;
    }

    /**
     * Returns "unknown" only when the slot holds null. A position out of range still throws from
     * get, and a null itemType is returned as null.
     */
    public String getItemType(int position) {
        String type = "unknown";
        SavedItem savedItem = mSavedItems.get(position);
        if (savedItem != null) {
            type = savedItem.itemType;
        }
        return type;
    }

    /**
     * Return an object from the saved items list positioned at index (position)
     */
    @Override
    public SavedItem getItem(int position) {
        return mSavedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The saved item's _id serves as the row id.
        return mSavedItems.get(position)._id;
    }

    /**
     * Maps "" to "n/a", "0" to "due" and any other value such as "7" to "7 min".
     */
    private static String getFormattedMinuteString(String min) {

        String minuteString;
        if (min.equals("")) {
            minuteString = "n/a";
        } else if (min.equals("0")) {
            minuteString = "due";
        } else {
            minuteString = min + " min";
        }
        return minuteString;
    }

    /**
     * Interface to notify listeners when we have a menu overflow click
     */
    public interface OnItemMenuOverflowListener {
        /**
         * Receives the tapped overflow button and the SavedItem of its row.
         */
        void onItemOverflowMenuClick(View reference, SavedItem savedItem);
    }
}
