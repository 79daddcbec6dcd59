/*
 * Provides overloaded static logging hooks for messages, cursors, numbers, booleans, bundles and
 * marker maps. Every body is empty, so calls have no effect and return at once.
 */
package com.dorlavex.transitcore.utilities;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;

import com.google.android.gms.maps.model.Marker;

/**
 * logging hooks; all of them do nothing
 */
public class L {
	public static void log() {
	}

	public static void log(String s) {
	}

	public static void log(Cursor c) {
	}

	public static void log(int d) {
	}

	public static void log(boolean o) {
	}

	private static void log(String TAG, String s) {
	}

	public static void log(Bundle extras) {
	}

	public static void log(SparseArray<Marker> mMarkerRouteMap) {
	}
}
