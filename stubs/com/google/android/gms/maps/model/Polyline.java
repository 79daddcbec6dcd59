// Stand-in for Google Play services' maps API: keeps markers, lines and camera; no tiles.
package com.google.android.gms.maps.model;

import com.dorlavex.transitcore.stubs.maps.MapEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A line on a map, made by {@code GoogleMap.addPolyline}. */
public final class Polyline {
	private final MapEngine.Line line;
	private final List<LatLng> points;
	private final int color;

	/** Stand-in plumbing: adds the line to the engine (apps call {@code GoogleMap.addPolyline}). */
	public Polyline(MapEngine engine, PolylineOptions options) {
		points = Collections.unmodifiableList(new ArrayList<LatLng>(options.getPoints()));
		color = options.getColor();
		double[] lats = new double[points.size()], lons = new double[points.size()];
		for (int i = 0; i < lats.length; i++) {
			lats[i] = points.get(i).latitude;
			lons[i] = points.get(i).longitude;
		}
		line = engine.addLine(this, lats, lons, color, options.getWidth());
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}
}
