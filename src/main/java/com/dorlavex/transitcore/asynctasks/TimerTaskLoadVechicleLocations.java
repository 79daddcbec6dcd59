/*
 * Runs on a Timer and refreshes vehicle markers for one route on a GoogleMap. Each run starts a
 * VehicleLocationAsyncTask, whose onPostExecute stores the vehicles and calls putVehicleMarkers.
 * That method removes the previous markers and, for each vehicle, adds a bus icon rotated to the
 * vehicle's heading, stamped with the route tag and titled with the direction name from the
 * content provider. mVehicleMarkers holds the markers now on the map, so removeVehicleMarkers can
 * clear them between runs or when the owner stops.
 */
package com.dorlavex.transitcore.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.Vehicle;
import com.dorlavex.transitcore.utilities.ContentUriHelper;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class TimerTaskLoadVechicleLocations extends TimerTask {

	private GoogleMap mMap;
	private String mRouteTag, mAgencyTag;
	private List<Marker> mVehicleMarkers = new ArrayList<Marker>();
	private List<Vehicle> mVehicles;

	private Context mContext;

	public TimerTaskLoadVechicleLocations(Context context, GoogleMap map,
			String agencyTag, String routeTag) {
		L.log();
		this.mRouteTag = routeTag;
		this.mAgencyTag = agencyTag;
		this.mMap = map;
		this.mContext = context;
	}

	@Override
	public void run() {
		L.log();
		// Without a map or a route tag there is nothing to fetch or draw, so the tick does
		// nothing.
		if (mMap == null || mRouteTag == null)
			return;

		// Only the background fetch leaves the timer thread; onPostExecute, where the markers
		// change, runs on the UI thread.
		new VehicleLocationAsyncTask() {
			@Override
			protected void onPreExecute() {
			};

			@Override
			protected void onPostExecute(List<Vehicle> result) {
				L.log();
				mVehicles = result;
				putVehicleMarkers();
			};
		}.execute(new String[] { mRouteTag, mAgencyTag });

	}

	public void removeVehicleMarkers() {
		for (Marker m : mVehicleMarkers) {
			m.remove();
		}
		// Clearing the list after removal keeps it limited to markers that are still on the map.
		mVehicleMarkers.clear();
	}

	private void putVehicleMarkers() {
		L.log();

		// Any exception ends the loop and is only logged, so markers added before it stay and
		// later vehicles get none.
		try {

			// Removes previous vehicle markers from map
			removeVehicleMarkers();

			// Creates the marker to be added onto the map
			Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bus);

			Matrix matrix = new Matrix();

			int w = b.getWidth(), h = b.getHeight();
			for (Vehicle v : mVehicles) {
				// rotate by the vehicle heading plus 90 degrees
				float rotate = v.heading + 90;
				matrix.setRotate(rotate);

				// rotating bitmap
				Bitmap rotatedBitmap = Bitmap.createBitmap(b, 0, 0, w, h, matrix,
						true);

				Bitmap rotatedBitmapWithText = drawText(rotatedBitmap, v,rotate);
				BitmapDescriptor icon = BitmapDescriptorFactory
						.fromBitmap(rotatedBitmapWithText);

				LatLng position = new LatLng(v.lat, v.lon);

				// Looked up once per vehicle, though every vehicle shares the same route tag.
				int routeId = Helper.getIdForRouteTag(mRouteTag, mContext);
				

				String directionTitle = getDirectionTitle(v,routeId);

				// When no direction row matches the vehicle's dirTag, the title falls back to the
				// route tag.
				if (directionTitle.equals(""))
					directionTitle = v.routeTag; // defaults to the route tag

				MarkerOptions markerOptions = new MarkerOptions()
				.title(directionTitle).snippet("Vehicle ID:" + v._id)
				.icon(icon).position(position);

				
				Marker m = mMap.addMarker(markerOptions);
				mVehicleMarkers.add(m);
				m.setVisible(true);

			}
		} catch (Exception e) {
			L.log("bitmap error: " + e);
		}

	}

	private Bitmap drawText(Bitmap mutableBitmap, Vehicle v, float rotate) {
		L.log();

		// Density lets the 12-unit text size and the drawing offsets scale with screen density.
		final float scale = mContext.getResources().getDisplayMetrics().density;
		Bitmap.Config bitmapConfig = mutableBitmap.getConfig();
		// set default bitmap config if none
		if(bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		// resource bitmaps are imutable, 
		// so we need to convert it to mutable one
		mutableBitmap = mutableBitmap.copy(bitmapConfig, true);

		if ( v != null){
			Canvas canvas = new Canvas(mutableBitmap);
			// new antialised Paint
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// text color
			paint.setColor(Color.RED);
			// text size in pixels
			paint.setTextSize((int) (12 * scale));

			Rect bounds = new Rect();

			String text;

			
			if (v.routeTag!=null){
				paint.getTextBounds(v.routeTag, 0, v.routeTag.length(), bounds);
				
				text = v.routeTag;
				
			// Offsets are computed in bitmap pixels and then multiplied by scale: a 60-pixel
			// bitmap with 12-pixel-wide text gives x 8, drawn at 16 at density 2; 60 pixels high
			// with 10-pixel text gives y 14, drawn at 28.
			int x = (mutableBitmap.getWidth() - bounds.width()) / 6;
			int y = (mutableBitmap.getHeight() + bounds.height()) / 5;

			canvas.drawText(text, x * scale, y * scale, paint);
			}



		}

		return mutableBitmap;
	}

	/**
	 * Queries the route's direction table for the row whose tag equals the vehicle's dirTag and
	 * returns its title, or "" when there is no such row.
	 */
	private String getDirectionTitle(Vehicle v,int routeId) {
		L.log();

		
		Uri uri = ContentUriHelper.getDirectionUri(routeId, mContext);
		Cursor c = mContext.getContentResolver().query(
				uri,
				new String[] { "title" },
				"tag=?",
				new String[] { String.valueOf(v.dirTag) }, null);
		String directionTitle = "";
		if (c.getCount() > 0) {
			c.moveToFirst();
			directionTitle = c.getString(0);
		}
		
		c.close();
		
		return directionTitle;
	}

}
