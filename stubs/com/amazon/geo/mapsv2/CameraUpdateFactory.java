// Stand-in for Amazon's maps API (com.amazon.geo.mapsv2): keeps markers and camera; no tiles.
package com.amazon.geo.mapsv2;

import com.dorlavex.transitcore.stubs.maps.MapEngine;
import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.LatLngBounds;

/** Makes camera updates. */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(MapEngine.Move.to(target.latitude, target.longitude, zoom));
	}

	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(MapEngine.Move.to(target.latitude, target.longitude, Float.NaN));
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(MapEngine.Move.to(Double.NaN, Double.NaN, zoom));
	}

	/** Centres on the bounds at the largest zoom at which they fit in the view less padding (px). */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(MapEngine.Move.fit(bounds.southwest.latitude,
				bounds.southwest.longitude, bounds.northeast.latitude,
				bounds.northeast.longitude, padding));
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return newLatLngZoom(position.target, position.zoom);
	}
}
