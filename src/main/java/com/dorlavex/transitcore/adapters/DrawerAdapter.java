/*
 * Feeds a navigation drawer list from a list of DrawerItem. Each item is drawn as one of three row
 * layouts chosen by its viewType: a search button, a main entry with a left icon and an optional
 * default-feature marker, or a non-clickable header. getItemViewType and getViewTypeCount let the
 * list hand each row a recycled view of the same layout, and getView inflates a layout only when
 * none is handed back. Clicks on the search button are forwarded to the SearchDialogImplementor
 * given at construction.
 */
package com.dorlavex.transitcore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.DrawerItem;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.L;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<DrawerItem> drawerItems;
    /**
     * Receives search-button clicks for the adapter's whole lifetime.
     */
    private SearchDialogImplementor searchDialogImplementor;

    /**
     * Constructor
     */
    public DrawerAdapter(Context context, List<DrawerItem> drawerItems, SearchDialogImplementor searchDialogImplementor) {
        super();
        this.drawerItems = drawerItems;
        this.context = context;
        this.searchDialogImplementor = searchDialogImplementor;
        // The inflater is fetched once from the given context and reused for every row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    /**
     * Swap data on adapter
     */
    public void setDrawerItems(List<DrawerItem> drawerItems) {
        // Only the reference changes; nothing is notified here, so the list shows the new items
        // only after notifyDataSetChanged or another layout pass.
        this.drawerItems = drawerItems;
    }

    /**
     * Return the size of the drawer list
     */
    @Override
    public int getCount() {
        // drawerItems must not be null, since it is dereferenced directly here and in every other
        // accessor.
        return this.drawerItems.size();
    }

    /**
     * Return an object from the drawer list positioned at index (position)
     */
    @Override
    public DrawerItem getItem(int position) {
        return this.drawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the item's own id field, not from its position.
        return this.drawerItems.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView uses this value to index its recycled views, so it must lie between 0 and
        // getViewTypeCount() - 1.
        return this.drawerItems.get(position).viewType;
    }

    /**
     * Return the number of different view types on this adapter i.e. 3
     * viewTypes
     */
    @Override
    public int getViewTypeCount() {
        return DrawerItem.VIEW_TYPE_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        // header rows (view type 2) are not clickable
        return this.drawerItems.get(position).viewType != DrawerItem.VIEW_TYPE_HEADER;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        L.log(position);

        // Get list item based on index
        final DrawerItem drawerItem = getItem(position);

        // A non-null convertView was built for the same view type, so each case only needs to find
        // its child views. An item with an unlisted viewType falls to default and returns
        // convertView unchanged.
        switch (drawerItem.viewType) {
            case DrawerItem.VIEW_TYPE_SEARCH:
                // SEARCH view type selected

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.drawer_row_viewtype_search_item, parent, false);
                    // The tag records the view type, but getView never reads it back.
                    convertView.setTag(DrawerItem.VIEW_TYPE_SEARCH);
                }
                Button searchBtn = convertView.findViewById(R.id.drawer_search_button);
                searchBtn.setTypeface(C.Font.getTypeface(context, "fonts/Roboto-Light.ttf"));
                // A new listener is set on every bind, replacing the one left from the view's
                // earlier use.
                searchBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchDialogImplementor.invokeOnSearchRequested();
                    }
                });
                break;
            case DrawerItem.VIEW_TYPE_MAIN:
                // main item view type
                /**
                 * If the convertView is null, we initialise our view - if not,
                 * we use a copy of the previous view
                 */
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.drawer_row_viewtype_main_item, parent, false);
                    convertView.setTag(DrawerItem.VIEW_TYPE_MAIN);
                }

                TextView textViewRow = convertView.findViewById(R.id.drawer_row_text_view);
                // The gap between the text and its drawables, given in pixels.
                textViewRow.setCompoundDrawablePadding(10);

                // Only default-feature items get the right-hand marker. The else branch passes 0
                // for the right drawable, clearing a marker that a recycled row may still show.
                if (drawerItem.isDefaultFeature) {
                    textViewRow.setCompoundDrawablesWithIntrinsicBounds(drawerItem.drawableResourceLeft, 0, R.drawable.ic_default_main_feature, 0);
                } else {
                    textViewRow.setCompoundDrawablesWithIntrinsicBounds(drawerItem.drawableResourceLeft, 0, 0, 0);
                }

                textViewRow.setText(drawerItem.title);
                textViewRow.setTypeface(C.Font.getTypeface(context, "fonts/Roboto-Light.ttf"));
                break;
            case DrawerItem.VIEW_TYPE_HEADER:
                // header view type

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.drawer_row_viewtype_header, parent, false);
                    convertView.setTag(DrawerItem.VIEW_TYPE_HEADER);
                }
                TextView tv = convertView.findViewById(R.id.drawer_row_text_view_header);
                tv.setText(drawerItem.title);
                tv.setTypeface(C.Font.getTypeface(context, "fonts/Roboto-Light.ttf"));
                // A drawableResourceLeft of 0 shows no left icon.
                tv.setCompoundDrawablesWithIntrinsicBounds(drawerItem.drawableResourceLeft, 0, 0, 0);

                break;
            default:
                break;
        }

        // Return view
        return convertView;
    }

    /**
     * Implemented by the host to open search; called only from the search row's click listener.
     */
    public static interface SearchDialogImplementor {
        void invokeOnSearchRequested();
    }
}
