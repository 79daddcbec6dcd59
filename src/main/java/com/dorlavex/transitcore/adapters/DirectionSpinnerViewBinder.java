/*
 * Binds rows of a route-direction cursor to the two spinner item views. The image view gets a
 * compass or inbound/outbound icon, chosen by keyword matching on the direction text. The text
 * view gets the mapped column value in a light font. setViewValue picks the target by view id and
 * reads the "name" column, falling back to "title". It passes that text to
 * getImagePropertiesForDirection, which returns the drawable and content description as an
 * ImageProperties, or null when no keyword matches.
 */
package com.dorlavex.transitcore.adapters;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.L;

/**
 * Binds route direction cursor rows to the views of the direction spinner.
 * */
public class DirectionSpinnerViewBinder implements SimpleCursorAdapter.ViewBinder {

    /**
     * Tests the patterns in a fixed order and returns the first hit, so text naming two directions
     * takes the earlier one; "Southeast" gets the south icon because \bsouth matches before east
     * is tried. Each pattern is case-insensitive and needs a word boundary only before the
     * keyword, so "Northbound" and "Nord" both match north.
     */
    private ImageProperties getImagePropertiesForDirection(String directionDesc) {

        if (directionDesc.matches("(?i).*?\\b(north|nord).*")) {
            return new ImageProperties(R.drawable.ic_north, "NorthBound");
        } else if (directionDesc.matches("(?i).*?\\b(south|sud).*")) {
            return new ImageProperties(R.drawable.ic_south, "SouthBound");
        } else if (directionDesc.matches("(?i).*?\\b(east|est).*")) {
            return new ImageProperties(R.drawable.ic_east, "EastBound");

        } else if (directionDesc.matches("(?i).*?\\b(west|ouest).*")) {
            return new ImageProperties(R.drawable.ic_west, "WestBound");

        } else if (directionDesc.matches("(?i).*?\\b(inbound).*")) {
            return new ImageProperties(R.drawable.ic_inbound, "InBound");
        } else if (directionDesc.matches("(?i).*?\\b(outbound).*")) {
            return new ImageProperties(R.drawable.ic_outbound, "OutBound");
        } else return null;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

        L.log();
        int viewId = view.getId();
        // Every branch returns true, so the adapter's default binding never runs for any view.
        if (viewId == R.id.spinner_item1) {

            // view id for direction spinner found
            ImageView imageView = (ImageView) view;

            // try to get Direction value
            // If direction is NULL or empty, try getting direction title
            String directionDesc;
            directionDesc = cursor.getString(cursor.getColumnIndex("name"));
            if (directionDesc == null || directionDesc.isEmpty()) {
                //as back up: try getting the direction title
                directionDesc = cursor.getString(cursor.getColumnIndex("title"));
            }
            // When no keyword matches, the icon and description are left as they were.
            ImageProperties imgProperties = getImagePropertiesForDirection(directionDesc);
            if (imgProperties != null) {
                // The drawable and its accessibility text are set together so screen readers
                // describe the icon that is shown.
                imageView.setImageResource(imgProperties.resourceId);
                imageView.setContentDescription(imgProperties.contentDescription);
            }

            return true;
        } else if (viewId == R.id.spinner_item2) {
            TextView textView = (TextView) view;
            // Unlike the icon, the text comes from whatever column the adapter mapped to this view
            // via columnIndex.
            textView.setText(cursor.getString(columnIndex));
            textView.setTypeface(C.Font.getTypeface(view.getContext(), "fonts/Roboto-Light.ttf"));
            return true;
        }
        // Views with any other id are also reported as handled, so they receive no binding at all.
        return true;
    }

    /**
     * Inner holder for a drawable id and its accessibility text; the field defaults are always
     * replaced by the only constructor.
     */
    class ImageProperties {
        public int resourceId = 0;
        public String contentDescription = "";

        public ImageProperties(int resourceId, String contentDescription) {
            this.resourceId = resourceId;
            this.contentDescription = contentDescription;
        }
    }
}
