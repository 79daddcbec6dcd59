/*
 * Wraps a single-line text field in an alert dialog to rename one SavedItem. The item and the
 * listener arrive through the constructor. On OK the item's customTitle is overwritten in place
 * and the same object goes to the listener, which does any storing.
 */
package com.dorlavex.transitcore.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.SavedItem;

/**
 * Asks for a new title of a favorite. OK hands the item, with the new title, to the listener;
 * cancel changes nothing.
 */
public class RenameFavoriteDialogFragment extends DialogFragment {

	public static final String TAG = RenameFavoriteDialogFragment.class.getName();
	private SavedItem savedItem;
	private OnRenameFavoriteListener listener;

	public interface OnRenameFavoriteListener {
		void onRename(SavedItem updatedSavedItem);
	}

	/**
	 * The framework recreates dialog fragments through this constructor, which leaves savedItem
	 * and listener null; the dialog then opens empty and OK does nothing.
	 */
	public RenameFavoriteDialogFragment() {
	}

	public RenameFavoriteDialogFragment(SavedItem savedItem, OnRenameFavoriteListener listener) {
		this.savedItem = savedItem;
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText editText = new EditText(getActivity());
		editText.setSingleLine(true);
		if (savedItem != null) {
			editText.setText(savedItem.customTitle);
			// Puts the cursor after the current title so that typing adds to its end.
			editText.setSelection(editText.getText().length());
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle("Rename favorite")
				.setView(editText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (savedItem != null && listener != null) {
							savedItem.customTitle = editText.getText().toString();
							listener.onRename(savedItem);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
