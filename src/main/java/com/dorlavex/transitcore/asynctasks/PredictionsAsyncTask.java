/*
 * Fetches arrival predictions off the UI thread while an indeterminate progress dialog is shown.
 * With no connection, onPreExecute cancels the task and shows a toast instead of the dialog.
 * doInBackground picks a lookup from the number of integer arguments: one stop row id, or a route
 * row id and a stop row id. Row ids are turned into tags through the content provider, the agency
 * tag comes from a string resource, and RestClient returns the predictions, which are sorted
 * before onPostExecute dismisses the dialog.
 */
package com.dorlavex.transitcore.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.utilities.ConnectivityHelper;
import com.dorlavex.transitcore.utilities.ContentUriHelper;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.webservice.RestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class PredictionsAsyncTask extends AsyncTask<Integer, Integer, List<Prediction>> {

	protected Context context;
	
	private ProgressDialog mProgressDialog;

	public PredictionsAsyncTask( Activity activity) {	
		
		context = activity;
		
		
		// The dialog is built here but only shown in onPreExecute, once a connection has been
		// confirmed.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setTitle("Please wait");
		mProgressDialog.setMessage("Contacting server for bus information");
		mProgressDialog.setIndeterminate(true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if (!ConnectivityHelper.hasConnection(context)) {
			cancel(true);
			Toast.makeText(context, R.string.you_are_not_connected_to_the_internet, Toast.LENGTH_SHORT).show();
			// a cancelled task never reaches onPostExecute, so no dialog
			return;
		}
		
	
		if (mProgressDialog != null && !mProgressDialog.isShowing())
			mProgressDialog.show();	
		
	}

	@Override
	protected void onPostExecute(List<Prediction> result) {
		super.onPostExecute(result);

		
		if(mProgressDialog!=null&&mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * @param 1 value should be <stopRowId>
	 * @param 2 values should be <routeRowId>, <stopRowId>
	 */
	@Override
	protected List<Prediction> doInBackground(Integer... params) {
		L.log();
		List<Prediction> predictions = new ArrayList<Prediction>();
		// Any argument count other than one or two matches no case and returns the empty list.
		switch (params.length) {
		case 2:
			int routeRowId = params[0];
			int stopRowId = params[1];
			predictions = getPredictionsForRouteAndStop(routeRowId, stopRowId);
			break;
		case 1:
			stopRowId = params[0];
			predictions = getPredictionsForStop(stopRowId);
			break;
		}

		return predictions;
	}

	private List<Prediction> getPredictionsForRouteAndStop(int routeRowId, int stopRowId) {
		L.log();
		String routeTag = "", stopTag = "";

		Cursor routeCursor = context.getContentResolver()
				.query(ContentUris.withAppendedId(ContentUriHelper.getRouteUri(context), routeRowId),
						new String[] { "tag" }, null, null, null);
		// Needs exactly one matching row; otherwise the failure is printed and routeTag stays "",
		// which is still passed to RestClient.
		if (routeCursor.getCount() == 1) {
			routeCursor.moveToFirst();
			routeTag = routeCursor.getString(0);
		} else
			try {
				throw new Exception(
						"Did not find routeTag for routeId " + routeRowId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		routeCursor.close();

		Cursor stopCursor = context
				.getContentResolver()
				.query(ContentUris.withAppendedId(ContentUriHelper.getStopUri(context), stopRowId),
						new String[] { "tag" }, null, null, null);
		// Same one-row rule as the route lookup; on a miss stopTag stays "".
		if (stopCursor.getCount() == 1) {
			stopCursor.moveToFirst();
			stopTag = stopCursor.getString(0);
		} else
			try {
				throw new Exception("Did not find stoptag for stopid "
						+ stopRowId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		stopCursor.close();
		
		List<Prediction> predictions = new ArrayList<Prediction>();
		// Network and XML parse errors are only printed, leaving the empty list, so callers get no
		// predictions rather than an exception.
		try {
			String agencyTag = context.getResources().getString(R.string.settings_default_agency_value);
			predictions = RestClient.getPredictions(routeTag, stopTag, agencyTag);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		// Sorts by Prediction's natural ordering, which also works on the empty list from a failed
		// request.
		Collections.sort(predictions);
		
		return predictions;
	}

	private List<Prediction> getPredictionsForStop(int stopRowId) {
		L.log();
		// Resolves the row id into a Stop and sends its mStopId, without a route, so predictions
		// cover every route at that stop.
		Stop stop = Helper.getStopObjectForRowId(stopRowId, context);
		List<Prediction> predictions = new ArrayList<Prediction>();
		try {
			String agencyTag = context.getResources().getString(
					R.string.settings_default_agency_value);
			predictions = RestClient.getPredictions(stop.mStopId,
					agencyTag);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		Collections.sort(predictions);

		return predictions;
	}

}
