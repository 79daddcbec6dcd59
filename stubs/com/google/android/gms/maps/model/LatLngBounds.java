// Stand-in for Google Play services' maps API: keeps markers, lines and camera; no tiles.
package com.google.android.gms.maps.model;

import com.dorlavex.transitcore.stubs.maps.MapEngine;

/** A lat/lon rectangle; a west edge east of the east edge means it crosses 180°. */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		// No check here, while Google Maps throws IllegalArgumentException when the northeast
		// latitude is below the southwest latitude.
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		return MapEngine.contains(southwest.latitude, southwest.longitude, northeast.latitude,
				northeast.longitude, point.latitude, point.longitude);
	}
}
