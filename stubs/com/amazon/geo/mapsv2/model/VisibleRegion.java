// Stand-in for Amazon's maps API (com.amazon.geo.mapsv2): keeps markers and camera; no tiles.
package com.amazon.geo.mapsv2.model;

/** The part of the world the map shows. */
public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	/**
	 * Only the bounds are kept; the library's VisibleRegion also holds the nearLeft, nearRight,
	 * farLeft and farRight corners.
	 */
	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
