package com.dorlavex.transitcore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for showing a list of {@link Prediction}
 */
public class PredictionAdapter extends BaseAdapter {

    List<Prediction> predictions = new ArrayList<Prediction>();
    int resource;
    Context context;

    public PredictionAdapter(Context context, int resource, List<Prediction> items) {
        L.log();
        this.resource = resource;
        this.context = context;
        // A null list here leaves the initial empty list in place.
        setPredictions(items);
    }

    /**
     * Replace the prediction list and notify the adapter of the change; null is ignored.
     */
    public void setPredictions(List<Prediction> predictions) {
        L.log();
        if (predictions != null) {
            // The list is kept by reference, not copied.
            this.predictions = predictions;
            notifyDataSetChanged();
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View v;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout parameters of the row's root are not
            // applied.
            v = inflater.inflate(resource, null);
        } else {
            v = convertView;
        }

        TextView textViewRoute = v.findViewById(R.id.textViewRoute);
        TextView textViewSummary = v.findViewById(R.id.textViewDescription);
        TextView textViewTime = v.findViewById(R.id.textViewTime);

        final Prediction prediction = getItem(position);


        String predRouteTitle = prediction.routeTitle;
        String predRouteTag = prediction.routeTag;

        // check if we have a branch item only. if yes, put that in the title
        if (prediction.branch != null && prediction.branch.length() > 0) {
            textViewRoute.setText(prediction.branch);

        } else {
            // set title e.g. 83E, 83W, 82, etc. depending on whether title or tag is shorter
            String content;
            if (predRouteTag != null && predRouteTitle != null) {
                // Uses the shorter of title and tag, and the title wins a tie. For example, title
                // "83 East" and tag "83E" give "83E".
                content = predRouteTitle.length() <= predRouteTag.length() ? predRouteTitle : predRouteTag;
            } else {
                // With one of the two null the other is shown. With both null the text is null.
                content = predRouteTag == null ? predRouteTitle : predRouteTag;
            }
            textViewRoute.setText(content);

        }
        textViewRoute.setTypeface(C.Font.getTypeface(context, "fonts/Roboto-Light.ttf"));


        //set direction e.g. "Inbound to xxxx", "North bound to yyyyy"
        textViewSummary.setText(prediction.directionTitle);
        textViewSummary.setTypeface(C.Font.getTypeface(context, "fonts/Roboto-Light.ttf"));


        //format and set time
        if (prediction.minutes.equals("0")) {
            textViewTime.setText("due");
        } else {
            textViewTime.setText(prediction.minutes + "min");
        }
        textViewTime.setTypeface(C.Font.getTypeface(context, "fonts/Roboto-Light.ttf"));

        return v;
    }

    @Override
    public Prediction getItem(int position) {
        return predictions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public int getCount() {
        return predictions.size();
    }

}
