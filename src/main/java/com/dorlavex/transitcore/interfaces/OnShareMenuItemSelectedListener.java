/*
 * Callback that receives a MenuItem and launches sharing from it.
 */
package com.dorlavex.transitcore.interfaces;

import android.view.MenuItem;

public interface OnShareMenuItemSelectedListener {
	public void launchShareIntent(MenuItem item);
}
