// Stand-in for Google Play services' maps API: keeps markers, lines and camera; no tiles.
package com.google.android.gms.maps;

import com.dorlavex.transitcore.stubs.maps.MapEngine;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Gives the part of the world the map shows. */
public final class Projection {
	private final MapEngine engine;

	Projection(MapEngine engine) {
		this.engine = engine;
	}

	/** The camera target ± half the view size (Web Mercator). */
	public VisibleRegion getVisibleRegion() {
		double[] b = engine.visibleBounds();
		return new VisibleRegion(new LatLngBounds(new LatLng(b[0], b[1]), new LatLng(b[2], b[3])));
	}
}
