package com.velbevik.view.fragment.dialog;

import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.velbevik.util.AppUtils;

/**
 * The watcher that enables the positive button when the input is not empty.
 */
final class ButtonStateWatcher implements TextWatcher {
	
	/** The parent listener */
	final DialogShowListener owner;
	
	/**
	 * Creates the watcher.
	 * @param owner The parent listener
	 */
	ButtonStateWatcher(DialogShowListener owner){
		this.owner = owner;
	}
	

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Unused event
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		Button button = owner.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// When no positive button is found, nothing changes.
		if(button!=null) {
			// Re-evaluated on every edit, so clearing the field disables OK again.
			button.setEnabled(!AppUtils.isEmptyText(s));
		}
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Unused event
	}
}
