/*
 * Holds a process-wide map from asset path to Typeface, so each font file is read only once.
 */
package com.dorlavex.transitcore.utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The cache of asset fonts.
 */
public class C {

	public static class Font {

		private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

		/**
		 * Returns the typeface of an asset font, created once per path and then reused.
		 */
		public static synchronized Typeface getTypeface(Context context, String assetPath) {
			// The method is synchronized, so two threads asking for the same path create it once;
			// the map is private and static and nothing removes entries from it.
			Typeface typeface = typefaces.get(assetPath);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
				typefaces.put(assetPath, typeface);
			}
			return typeface;
		}
	}
}
