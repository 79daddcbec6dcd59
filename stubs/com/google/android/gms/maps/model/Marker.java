// Stand-in for Google Play services' maps API: keeps markers, lines and camera; no tiles.
package com.google.android.gms.maps.model;

import com.dorlavex.transitcore.stubs.maps.MapEngine;

/** A marker on a map, made by {@code GoogleMap.addMarker}. */
public final class Marker {
	private final MapEngine.Dot dot;
	private volatile LatLng position;
	private volatile String title;
	private volatile String snippet;

	/** Stand-in plumbing: adds the marker to the engine (apps call {@code GoogleMap.addMarker}). */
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

	public String getSnippet() {
		return snippet;
	}

	public void setVisible(boolean visible) {
		dot.setVisible(visible);
	}

	/** Takes the marker off its map. */
	public void remove() {
		dot.remove();
	}
}
