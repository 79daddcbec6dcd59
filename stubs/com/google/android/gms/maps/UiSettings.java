// Stand-in for Google Play services' maps API: keeps markers, lines and camera; no tiles.
package com.google.android.gms.maps;

/** Map controls and gestures; the stand-in draws no controls, so these are ignored. */
public final class UiSettings {
	UiSettings() {
	}

	/**
	 * Has no effect here, while Google Maps turns rotate gestures on or off.
	 */
	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
