// Stand-in for Amazon's maps API (com.amazon.geo.mapsv2): keeps markers and camera; no tiles.
package com.amazon.geo.mapsv2.model;

/** A marker image; the stand-in draws every marker as a dot, so it keeps nothing. */
public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
