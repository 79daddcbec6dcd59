/*
 * Single-method callback whose implementer builds an alert when GPS is unavailable.
 */
package com.dorlavex.transitcore.interfaces;

public interface OnHotstopActive {
	public void buildAlertMessageIfNoGps();
}
