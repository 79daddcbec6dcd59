/*
 * Wraps one OpenIabHelper in a process-wide singleton to start purchases and to check whether a
 * SKU is owned. buy and checkInInventory set up the helper lazily: if setup already succeeded they
 * act at once, otherwise they start setup and act from its callback. Inventory results all go
 * through one shared listener that reads the SKU and callback stored by the latest
 * checkInInventory call, so overlapping checks report against the latest one. The hosting activity
 * must forward onActivityResult to handleActivityResult so a flow started with BUY_REQUEST_CODE
 * can complete.
 */
package com.dorlavex.transitcore.openiab;

import android.app.Activity;
import android.content.Intent;

import com.dorlavex.transitcore.utilities.L;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.util.Logger;

public class PurchaseManager {
	private static final String TAG = "PurchaseManager";
	private Activity mActivity;
	public static PurchaseManager instance;
	private OpenIabHelper mHelper;
	public static final int BUY_REQUEST_CODE = 559751;
	private String mSku;

	private OnCheckInventoryListener mOnCheckInventoryListener;

	/**
	 * Only the first caller's activity is kept; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static PurchaseManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new PurchaseManager(activity);
		}

		return instance;
	}// getInstance

	private PurchaseManager(Activity activity) {
		mActivity = activity;

		Logger.setLoggable(true);

		init();

	}// constructor

	private void init() {

		// store search strategy 0, verify mode 1
		OpenIabHelper.Options options = new OpenIabHelper.Options.Builder()
				.setStoreSearchStrategy(0).setVerifyMode(1)
				.build();

		mHelper = new OpenIabHelper(mActivity, options);

	}// init

	/**
	 * 
	 * @param activity
	 * @param sku
	 *            the SKU to purchase
	 * @param listener
	 */
	public void buy(final Activity activity, final String sku,
			final OnPurchaseFinishListener listener) {

		if (mHelper.setupSuccessful()) {
			launchPurchase(activity, sku, listener);
		} else {
			// If setup fails, no purchase is launched and the listener is never called.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						launchPurchase(activity, sku, listener);
					}
				}
			});
		}

	}// buy

	private void launchPurchase(final Activity activity, final String sku,
			final OnPurchaseFinishListener listener) {
		mHelper.launchPurchaseFlow(activity, sku, BUY_REQUEST_CODE,
				new IabHelper.OnIabPurchaseFinishedListener() {

					@Override
					public void onIabPurchaseFinished(IabResult result,
							Purchase info) {
						// Every finished flow reaches exactly one listener method, and the
						// Purchase is passed on as received.
						if (result.isFailure()) {
							listener.isFailure();
						} else {
							listener.isSuccess(info);
						}

					}
				});
	}// launchPurchase

	/**
	 * 
	 * @param sku
	 *            the SKU to look up in the inventory
	 */
	public void checkInInventory(String sku,
			OnCheckInventoryListener onCheckInventoryListener) {

		// Kept in fields because the shared inventory listener reads them later from its own
		// callback.
		mSku = sku;
		mOnCheckInventoryListener = onCheckInventoryListener;

		// LOG for what we are after
		L.log(sku);

		// nothing to do without a helper or with a disposed one (setup state 3)
		if (mHelper == null || mHelper.getSetupState() == 3) {
			return;
		} else if (mHelper.setupSuccessful()) {
			mHelper.queryInventoryAsync(mQueryInventoryFinishedListener);
		} else {
			// Unlike buy, a failed setup here still reports UNKNOWN to the caller.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					L.log(result.toString());
					if (result.isFailure()) {
						L.log(TAG
								+ " onQueryInventoryFinished failed..purchasestatus set to unknown");
						if (mOnCheckInventoryListener != null) {
							mOnCheckInventoryListener
									.isInInventory(PurchaseStatus.UNKNOWN);
						}
					} else {
						mHelper.queryInventoryAsync(mQueryInventoryFinishedListener);
					}

				}
			});
		}

	}// checkInInventory

	private IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {

			if (result.isFailure()) {
				L.log(TAG
						+ " onQueryInventoryFinished failed..purchasestatus set to unknown");
				if (mOnCheckInventoryListener != null) {
					mOnCheckInventoryListener
							.isInInventory(PurchaseStatus.UNKNOWN);
				}
			} else {

				// The status is OWNED only when the inventory holds a purchase for the stored SKU
				// and the payload check passes; otherwise NOT_OWNED.
				Purchase premiumPurchase = inv.getPurchase(mSku);

				if (mQueryInventoryFinishedListener != null) {
					if (premiumPurchase != null
							&& verifyDeveloperPayload(premiumPurchase)) {
						L.log(TAG
								+ " onQueryInventoryFinished success: purchasestatus bought");
						if (mOnCheckInventoryListener != null) {
							mOnCheckInventoryListener
									.isInInventory(PurchaseStatus.OWNED);
						}
					} else {
						L.log(TAG
								+ " onQueryInventoryFinished success: purchasestatus notbought");
						if (mOnCheckInventoryListener != null) {
							mOnCheckInventoryListener
									.isInInventory(PurchaseStatus.NOT_OWNED);
						}
					}
				}

			}
		}

		private boolean verifyDeveloperPayload(Purchase premiumPurchase) {

			// TODO: so far all that happens here is always returns true :(
			return true;
		}
	};// IabHelper.QueryInventoryFinishedListener

	/**
	 * Delegates to the singleton's helper, which reports whether the request code was its own; an
	 * unhandled result is only logged.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!instance.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			L.log("Helper did not handle the onActivityResult :(" );
		}

	}

	/**
	 * UNKNOWN is reported when setup or the inventory query fails, so it means the answer could
	 * not be found, not that the item is missing.
	 */
	public enum PurchaseStatus {
		OWNED, NOT_OWNED, UNKNOWN;
	}// PurchaseStatus

}// class PurchaseManager
