// Stand-in for Amazon's maps API (com.amazon.geo.mapsv2): keeps markers and camera; no tiles.
package com.amazon.geo.mapsv2.model;

import com.dorlavex.transitcore.stubs.maps.MapEngine;

/** A marker on a map, made by {@code AmazonMap.addMarker}. */
public final class Marker {
	private final MapEngine.Dot dot;
	/**
	 * Only getId and getTitle read these back. The library's Marker can also be moved, hidden and
	 * removed.
	 */
	private volatile LatLng position;
	private volatile String title;
	private volatile String snippet;

	/** Stand-in plumbing: adds the marker to the engine (apps call {@code AmazonMap.addMarker}). */
	public Marker(MapEngine engine, MarkerOptions options) {
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("no position");
		}
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
		dot = engine.addDot(this, position.latitude, position.longitude);
	}

	public String getId() {
		return dot.id;
	}

	public String getTitle() {
		return title;
	}
}
