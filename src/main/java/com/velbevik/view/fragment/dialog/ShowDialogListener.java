package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.app.f;

final class ShowDialogListener implements android.content.DialogInterface.OnShowListener {
	final AddToAccoDateDialog owner;
	final f dialog;

	ShowDialogListener(AddToAccoDateDialog owner,
			f dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public final void onShow(DialogInterface dialogInterface) {
		owner.applyButtonColors(dialog);
		// Captured here, on show. Until then the pickers' Save-enabling code sees null and does
		// nothing.
		owner.saveButton = dialog.a(f.BUTTON_POSITIVE);
	}
}
