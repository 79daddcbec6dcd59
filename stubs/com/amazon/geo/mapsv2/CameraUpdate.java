// Stand-in for Amazon's maps API (com.amazon.geo.mapsv2): keeps markers and camera; no tiles.
package com.amazon.geo.mapsv2;

import com.dorlavex.transitcore.stubs.maps.MapEngine;

/** A camera change made by {@link CameraUpdateFactory}. */
public final class CameraUpdate {
	final MapEngine.Move move;

	CameraUpdate(MapEngine.Move move) {
		this.move = move;
	}
}
