/*
 * Callback that receives the View of a clicked pop-up menu item.
 */
package com.dorlavex.transitcore.interfaces;

import android.view.View;

public interface OnPopUpMenuItemListener {
	public void onPopUpMenuItemClicked(View clickedView);

}
