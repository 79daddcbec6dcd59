// Stand-in for Amazon's maps API (com.amazon.geo.mapsv2): keeps markers and camera; no tiles.
package com.amazon.geo.mapsv2;

/** Map controls and gestures; the stand-in draws no controls, so these are ignored. */
public final class UiSettings {
	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
