package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * The listener to style the button and to detect the change in input.
 */
final class DialogShowListener implements DialogInterface.OnShowListener {
	
	/** The parent dialog */
	final ItineraryNameDialog fragment;
	
	/** The dialog to style and to add a listener to its button */
	final AlertDialog dialog;
	
	/** The field to detect the text changed */
	final EditText textField;
	
	/**
	 * Creates the listener.
	 * @param fragment The parent dialog.
	 * @param dialog The dialog to style.
	 * @param textField The field to detect the text changed
	 */
	DialogShowListener(ItineraryNameDialog fragment, AlertDialog dialog, EditText textField){
		this.fragment = fragment;
		this.dialog = dialog;
		this.textField = textField;
	}

	/**
	 * Styling needs the dialog's buttons, which exist once it is shown. The watcher is added on
	 * every show, and the positive button keeps its state until the text first changes.
	 */
	@Override
	public final void onShow(DialogInterface dialogInterface) {
		
		// Set the style to all buttons
		fragment.applyButtonColors(dialog);
		
		// Enable the positive button only when some text is entered
		textField.addTextChangedListener(new ButtonStateWatcher(this));
	}
}
