/*
 * Shows a small dialog at the bottom of the screen for one stop picked on a map marker, with the
 * stop title, its routes and up to two upcoming arrival times. newInstance stores the stop row id
 * in the arguments and onCreate reads it back. onCreateView then looks the stop up, fills the
 * views and starts a PredictionsAsyncTask, whose callbacks swap the progress bar for the arrival
 * text. The More button opens the stop's detail screen with the same id, so that one stored id
 * drives every lookup.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.asynctasks.PredictionsAsyncTask;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.Route;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.IntentHelper;
import com.dorlavex.transitcore.utilities.L;

import java.util.List;

public class NearmeMarkerDialogFragment extends DialogFragment implements TagListener{
    public static String TAG = NearmeMarkerDialogFragment.class.getName();
    private Context mContext;
    int selectedStopId;
    private TextView tvRoutes,tvNextRides,tvStopTitle;
    private ProgressBar progressBar;
    private Button btnMore;

    /**
     * Create the dialog here so the stop id survives in the arguments; onCreate reads it back
     * under the same "stopId" key.
     */
    public static DialogFragment newInstance(int selectedStopId){
        DialogFragment df = new NearmeMarkerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("stopId", selectedStopId);
        df.setArguments(args);
        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Holo_Light_Dialog);
        //default id = -1
        selectedStopId = getArguments().getInt("stopId", -1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is kept, and its window is placed at the bottom centre with the custom
        // window animation.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.MyAnimation_Window;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.log();
        // The stop is looked up by row id before inflation, because its title and route CSV fill
        // the views below.
        Stop stopObject = Helper.getStopObjectForRowId(selectedStopId, mContext);
        View v = inflater.inflate(R.layout.nearme_marker_dialogfragment_layout, container, false);
        tvStopTitle = v.findViewById(R.id.tvStopTitle);
        tvRoutes = v.findViewById(R.id.tvRoutes);
        tvNextRides = v.findViewById(R.id.tvNextrides);
        progressBar = v.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        btnMore = v.findViewById(R.id.btnMore);
        tvStopTitle.setText(stopObject.mTitle);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.startStopDetailActivity(getActivity(), selectedStopId);
            }
        });
        // Only for the one package named here are route tags turned into titles; every other
        // package shows the raw comma-separated tags.
        if (getActivity().getPackageName().equalsIgnoreCase("com.dorlavex.art")) {
            tvRoutes.setText(fetchRouteTitles(stopObject.mRoutesCsv));
        }else{
            tvRoutes.setText(stopObject.mRoutesCsv);
        }
        loadPrediction(selectedStopId);
        return v;
    }

    /**
     * Turns a comma-separated list of route tags into a comma-separated list of route titles in
     * the same order. Each trimmed tag is resolved to a row id and then to a Route, so " 5, 12"
     * gives the titles of routes 5 and 12 joined as "TitleA,TitleB". The loop adds a comma after
     * every title, and the last one is removed at the end.
     */
    private String fetchRouteTitles(String csvRouteTags) {
        L.log(csvRouteTags);
        StringBuffer csvRouteTitles = new StringBuffer();
        String[] splits = csvRouteTags.split(",");
        for (String routeTag : splits){
            int routeId = Helper.getIdForRouteTag(routeTag.trim(), mContext);
            Route routeObject = Helper.getRouteObject(mContext, routeId);
            String title = routeObject.mTitle;
            csvRouteTitles.append(title+",");
        }
        csvRouteTitles.deleteCharAt(csvRouteTitles.length()-1);
        L.log(csvRouteTitles.toString());
        return csvRouteTitles.toString();
    }

    private void loadPrediction(int stopId) {
        // The anonymous subclass overrides both UI callbacks, so they run on the main thread and
        // may change the views directly.
        PredictionsAsyncTask task = new PredictionsAsyncTask(getActivity()){
            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                tvNextRides.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(List<Prediction> predictions) {
                StringBuffer predictionStringBuffer = new StringBuffer();
                //controls minute results to be displayed
                final int MAX = 2;
                int i = 0;
                // Each entry uses the shorter of route tag and route title, with the tag winning a
                // tie, followed by the formatted minutes. With three predictions only the first
                // two are used, giving "N 3min, N due, " before trimming.
                if(predictions.size() > 0){
                    for (Prediction prediction : predictions) {
                        if (i >= MAX) break;
                        predictionStringBuffer.append(
                                ((prediction.routeTag.length() <= prediction.routeTitle.length())? prediction.routeTag : prediction.routeTitle)
                                        +" "
                                        + getFormattedMinute(prediction.minutes) + ", ");
                        i++;
                    }
                    // Only the last comma is removed, so the text still ends with the space that
                    // followed it.
                    int last = predictionStringBuffer.lastIndexOf(",");
                    if(last != -1){
                        predictionStringBuffer.deleteCharAt(last);
                    }
                }else{
                    predictionStringBuffer.append("Not available");
                }

                tvNextRides.setText(predictionStringBuffer.toString());
                tvNextRides.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        };
        task.execute(stopId);
    }

    /**
     * Only the exact string "0" becomes "due"; any other value gets "min" appended, so "7" shows
     * as "7min".
     */
    private String getFormattedMinute(String minute) {
        return minute.equals("0")? "due" : (minute+"min");
    }

    @Override
    public String onGetTag() {
        return TAG;
    }
}
