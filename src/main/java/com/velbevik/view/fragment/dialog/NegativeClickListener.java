/*
 * Handles Cancel in AddToAccoDateDialog. It passes the integer stored under "facebook-session" and
 * the "KY_DATA" string argument to onPageSelected, first on the parent fragment if it is a
 * PageActionListener, else on the activity.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

final class NegativeClickListener implements android.content.DialogInterface.OnClickListener {
	final AddToAccoDateDialog owner;

	NegativeClickListener(AddToAccoDateDialog dialog) {
		owner = dialog;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if ((owner.getParentFragment() instanceof PageActionListener)) {
			((PageActionListener) owner.getParentFragment()).onPageSelected(
				owner.getArguments().getInt("facebook-session"),
				owner.getArguments().getString("KY_DATA"));
			// Returning here ensures only one listener is called, with the parent fragment checked
			// first.
			return;
		}
		if ((owner.getActivity() instanceof PageActionListener)) {
			((PageActionListener) owner.getActivity()).onPageSelected(
					owner.getArguments().getInt("facebook-session"),
					owner.getArguments().getString("KY_DATA"));
		}
	}
}
