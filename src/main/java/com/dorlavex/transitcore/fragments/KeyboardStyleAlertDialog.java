/*
 * Builds, on each request, a dialog that lists the keyboard styles of the routes filter with the
 * saved style preselected. Picking a style saves it, closes the dialog and then tells the
 * listener.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.dorlavex.transitcore.utilities.KeyboardStyle;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

/**
 * Lets the user choose the keyboard of the routes filter. The choice is saved and reported to the
 * listener.
 */
public class KeyboardStyleAlertDialog {

	public interface KeyboardStyleChangedListener {
		void onKeyboardStyleChanged();
	}

	private final Activity mActivity;
	private final KeyboardStyleChangedListener mListener;

	public KeyboardStyleAlertDialog(Activity activity, KeyboardStyleChangedListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	/**
	 * A single-choice list of the styles with the saved one checked. Texts follow the order of
	 * KeyboardStyle.values(), so a position is also an index into it.
	 */
	public Dialog getDialog() {
		KeyboardStyle saved = SharedPreferenceHelper.getRouteFilterKeyboardType(mActivity);
		return new AlertDialog.Builder(mActivity)
				.setTitle("Keyboard style")
				.setSingleChoiceItems(KeyboardStyle.getTextArray(), saved.ordinal(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The style is saved before the listener runs, so a listener that reads
						// the preference sees the new style. Choosing the style that is already
						// saved still saves it and notifies the listener.
						SharedPreferenceHelper.saveRouteFilterKeyboardType(mActivity, KeyboardStyle.values()[which]);
						dialog.dismiss();
						mListener.onKeyboardStyleChanged();
					}
				})
				.create();
	}
}
