/*
 * Runs once the add-to-trip dialog is shown, when its buttons exist: it applies the fragment's
 * button colours and stores the positive button in the fragment's positiveButton field.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

final class ButtonEnableListener implements android.content.DialogInterface.OnShowListener {
	final AddToTripDialogFragment fragment;
	final android.support.v7.app.AlertDialog result;

	ButtonEnableListener(final AddToTripDialogFragment fragment, final android.support.v7.app.AlertDialog result) {
		this.fragment = fragment;
		this.result = result;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		fragment.applyButtonColors(result);
		fragment.positiveButton = result.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
	}
}
