package com.velbevik.view.fragment.dialog;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

/**
 * The listener to display the keyboard below.
 */
final class SoftInputFocusListener implements View.OnFocusChangeListener {
	
	/** The parent dialog */
	final ItineraryNameDialog fragment;
	
	/** The dialog whose soft input mode is set */
	final AlertDialog dialog;
	
	/**
	 * Creates the listener.
	 * @param fragment The parent dialog.
	 * @param dialog The dialog whose soft input mode is set.
	 */
	SoftInputFocusListener(ItineraryNameDialog fragment, AlertDialog dialog){
		this.fragment = fragment;
		this.dialog = dialog;
	}

	/**
	 * Runs on both focus gain and focus loss and always asks for a visible keyboard. Any exception
	 * is ignored.
	 */
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Show the keyboard if the text field is selected
		try {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} catch (Exception e) {
			// Failures to show the keyboard are ignored
		}
	}
}
