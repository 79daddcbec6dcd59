// Stand-in for Google Play services' maps API: keeps markers, lines and camera; no tiles.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Makes marker images (all alike in the stand-in). */
public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0f;
	public static final float HUE_ORANGE = 30f;
	public static final float HUE_YELLOW = 60f;
	public static final float HUE_GREEN = 120f;
	public static final float HUE_CYAN = 180f;
	public static final float HUE_AZURE = 210f;
	public static final float HUE_BLUE = 240f;
	public static final float HUE_VIOLET = 270f;
	public static final float HUE_MAGENTA = 300f;
	public static final float HUE_ROSE = 330f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
