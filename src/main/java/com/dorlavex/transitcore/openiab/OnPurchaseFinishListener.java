/*
 * Callback for a purchase flow: isSuccess gets the completed Purchase, isFailure reports any
 * failed result.
 */
package com.dorlavex.transitcore.openiab;

import org.onepf.oms.appstore.googleUtils.Purchase;

public interface OnPurchaseFinishListener {
	void isSuccess(Purchase purchase);
	void isFailure();
}
