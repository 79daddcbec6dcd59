// Stand-in for Google Play services' maps API: keeps markers, lines and camera; no tiles.
package com.google.android.gms.maps;

import com.dorlavex.transitcore.stubs.maps.MapEngine;

/** A camera change made by {@link CameraUpdateFactory}. */
public final class CameraUpdate {
	final MapEngine.Move move;

	CameraUpdate(MapEngine.Move move) {
		this.move = move;
	}
}
