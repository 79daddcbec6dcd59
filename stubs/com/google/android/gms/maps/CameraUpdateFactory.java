// Stand-in for Google Play services' maps API: keeps markers, lines and camera; no tiles.
package com.google.android.gms.maps;

import com.dorlavex.transitcore.stubs.maps.MapEngine;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes camera updates. */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(MapEngine.Move.to(target.latitude, target.longitude, zoom));
	}

	/** Centres on the bounds at the largest zoom at which they fit in the view less padding (px). */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(MapEngine.Move.fit(bounds.southwest.latitude,
				bounds.southwest.longitude, bounds.northeast.latitude,
				bounds.northeast.longitude, padding));
	}
}
