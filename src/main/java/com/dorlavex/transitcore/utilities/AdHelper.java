/*
 * Builds a default request with no extra parameters and hands it to the view, which loads the
 * banner itself.
 */
package com.dorlavex.transitcore.utilities;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Requests the banners of the ad views.
 */
public class AdHelper {

	/**
	 * Requests a banner into the given view.
	 */
	public static void showAd(AdView adView) {
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
}
