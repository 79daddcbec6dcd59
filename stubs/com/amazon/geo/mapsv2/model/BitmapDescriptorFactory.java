// Stand-in for Amazon's maps API (com.amazon.geo.mapsv2): keeps markers and camera; no tiles.
package com.amazon.geo.mapsv2.model;

/** Makes marker images (all alike in the stand-in). */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		// The resource id is ignored here, whereas the library loads that drawable as the marker's
		// image.
		return new BitmapDescriptor();
	}
}
