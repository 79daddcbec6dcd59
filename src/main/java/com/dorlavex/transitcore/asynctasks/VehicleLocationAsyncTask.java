/*
 * Fetches vehicle positions for a route in the background through RestClient. execute takes the
 * route tag first and the agency tag second. I/O and XML parse failures are only printed and give
 * an empty list. onPostExecute is not overridden here, so callers override it, as the timer task
 * does, to use the result.
 */
package com.dorlavex.transitcore.asynctasks;

import android.os.AsyncTask;

import com.dorlavex.transitcore.models.Vehicle;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.webservice.RestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class VehicleLocationAsyncTask extends
		AsyncTask<String, Void, List<Vehicle>> {

	@Override
	protected List<Vehicle> doInBackground(String... params) {
		L.log();
		String routeTag = params[0];
		String agencyTag = params[1];
		List<Vehicle> vehicles = new ArrayList<Vehicle>();
		try {
			vehicles = RestClient.getVehicleLocations(routeTag, agencyTag);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return vehicles;
	}
}
