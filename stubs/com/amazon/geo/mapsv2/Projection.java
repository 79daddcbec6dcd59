// Stand-in for Amazon's maps API (com.amazon.geo.mapsv2): keeps markers and camera; no tiles.
package com.amazon.geo.mapsv2;

import com.dorlavex.transitcore.stubs.maps.MapEngine;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.LatLngBounds;
import com.amazon.geo.mapsv2.model.VisibleRegion;

/** Gives the part of the world the map shows. */
public final class Projection {
	private final MapEngine engine;

	/**
	 * There is no toScreenLocation or fromScreenLocation here, unlike the library's Projection.
	 */
	Projection(MapEngine engine) {
		this.engine = engine;
	}

	/** The camera target ± half the view size (Web Mercator). */
	public VisibleRegion getVisibleRegion() {
		double[] b = engine.visibleBounds();
		return new VisibleRegion(new LatLngBounds(new LatLng(b[0], b[1]), new LatLng(b[2], b[3])));
	}
}
