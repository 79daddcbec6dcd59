/*
 * Callback that receives the MenuItem chosen from a search menu.
 */
package com.dorlavex.transitcore.interfaces;

import android.view.MenuItem;

public interface OnSearchMenuItemSelectedListener {
	public void searchMenuItemClicked(MenuItem item);
}
