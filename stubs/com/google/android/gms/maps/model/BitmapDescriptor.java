// Stand-in for Google Play services' maps API: keeps markers, lines and camera; no tiles.
package com.google.android.gms.maps.model;

/** A marker image; the stand-in draws every marker as a dot, so it keeps nothing. */
public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
