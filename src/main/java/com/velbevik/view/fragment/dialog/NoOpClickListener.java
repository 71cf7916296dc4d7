/*
 * Click handler for the period-type list that does nothing, so choosing a row only marks it and
 * leaves the dialog open.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	final AddToTripDialogFragment fragment;

	NoOpClickListener(final AddToTripDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
