/*
 * Holds the in-app purchase settings for the ad-removal product. init fills a map from store name
 * to public key and tells the OpenIAB SkuManager which store-specific SKU stands for the generic
 * SKU in each store. STORE_KEYS_MAP is null until init runs, and each call replaces it with a new
 * map.
 */
package com.dorlavex.transitcore.openiab;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.utilities.L;

import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.SkuManager;

public class InAppConfig {
	/**
	 * Only static members are used, so no instance is ever created.
	 */
	private InAppConfig() {
	}

	public static final String SKU_PREMIUM_REMOVEAD = "sku_remove_ads";
	public static final String GOOGLE_PLAY_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

	public static Map<String, String> STORE_KEYS_MAP;

	@SuppressLint("DefaultLocale")
	public static void init(Context context) {
		STORE_KEYS_MAP = new HashMap<String, String>();
		// Google play key
		STORE_KEYS_MAP.put(OpenIabHelper.NAME_GOOGLE,
				GOOGLE_PLAY_KEY);

		/*
		 * For Google play and Amazon the store specific sku is the same as
		 * the generic sku.
		 */
		String googleskuprop = InAppConfig.SKU_PREMIUM_REMOVEAD;
		SkuManager.getInstance()
		.mapSku(InAppConfig.SKU_PREMIUM_REMOVEAD, OpenIabHelper.NAME_GOOGLE, googleskuprop)
		.mapSku(InAppConfig.SKU_PREMIUM_REMOVEAD, OpenIabHelper.NAME_AMAZON,
				googleskuprop);

		/*
		 * Samsung has its own sku per agency app. The key is the default
		 * agency value of this app, the value is the Samsung sku.
		 */
		HashMap<String, String> sku_map_samsung = new HashMap<String, String>();
		sku_map_samsung.put("ttc", "100000104945/remove_ad_ttc");
		sku_map_samsung.put("actransit", "100000105150/remove_ad_actransit");
		sku_map_samsung.put("chapel-hill", "100000105233/remove_ad_chapel_hill");
		sku_map_samsung.put("sf-muni", "100000105239/remove_ad_sf_muni");
		sku_map_samsung.put("art", "100000105240/remove_ad_art");
		sku_map_samsung.put("jtafla", "100000105241/remove_ad_jtafla");

		// The app's agency comes from the default-agency string resource and is lowercased before
		// lookup, so a value that differs only in case still matches a key; the lint suppression
		// above covers this default-locale toLowerCase.
		String sku_key = context.getResources().getString(R.string.settings_default_agency_value);
		String sku_value_samsung = sku_map_samsung.get(sku_key.toLowerCase());
		// An agency with no entry gets no Samsung mapping at all; only a log line records that.
		if (sku_value_samsung != null) {
			SkuManager.getInstance().mapSku(InAppConfig.SKU_PREMIUM_REMOVEAD, OpenIabHelper.NAME_SAMSUNG,
					sku_value_samsung);
		} else {
			L.log("sku_value_samsung was null");
		}
		

	}// init


}// class InAppConfig
