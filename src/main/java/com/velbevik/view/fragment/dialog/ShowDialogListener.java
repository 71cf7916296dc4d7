/*
 * Runs once the date dialog is shown: it applies the button colours, then stores the positive
 * button as saveButton so the pickers can enable or disable Save from then on.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

final class ShowDialogListener implements android.content.DialogInterface.OnShowListener {
	final AddToAccoDateDialog owner;
	final AlertDialog dialog;

	ShowDialogListener(AddToAccoDateDialog owner,
			AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public final void onShow(DialogInterface dialogInterface) {
		owner.applyButtonColors(dialog);
		// Only after this assignment do the picker callbacks start toggling Save.
		owner.saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	}
}
