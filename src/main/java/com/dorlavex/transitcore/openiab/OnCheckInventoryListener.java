/*
 * Callback that receives the result of an inventory check as OWNED, NOT_OWNED or UNKNOWN.
 */
package com.dorlavex.transitcore.openiab;

public interface OnCheckInventoryListener {
	void isInInventory(PurchaseManager.PurchaseStatus status);
}
