/*
 * Handles the negative button of the add-to-trip dialog: it passes the dialog's stored arguments
 * to the parent fragment or, failing that, the activity if either implements PageActionListener,
 * then dismisses the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final AddToTripDialogFragment fragment;

	CancelClickListener(final AddToTripDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The parent fragment takes precedence; if neither host listens, the dialog is only
		// dismissed.
		if (fragment.getParentFragment() instanceof PageActionListener) {
			((PageActionListener) fragment.getParentFragment()).onPageSelected(fragment.getArguments().getInt("facebook-session"),
					fragment.getArguments().getString("KY_DATA"));
		} else if (fragment.getActivity() instanceof PageActionListener) {
			((PageActionListener) fragment.getActivity()).onPageSelected(fragment.getArguments().getInt("facebook-session"),
					fragment.getArguments().getString("KY_DATA"));
		}
		fragment.dismiss();
	}
}
