/*
 * Handles Save in AddToAccoDateDialog: it turns both picker indexes into 1-based day numbers and
 * passes them, with the POI id, to the first DatesSelectedListener found, checking the parent
 * fragment before the activity.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

import com.velbevik.util.AppUtils;

final class PositiveClickListener implements android.content.DialogInterface.OnClickListener {
	final AddToAccoDateDialog owner;

	PositiveClickListener(AddToAccoDateDialog dialog) {
		owner = dialog;
	}

	public final void onClick(DialogInterface dialog, int which) {
		try {
			// Nothing is reported once the activity is gone, but the finally block still
			// dismisses.
			if (owner.isActivityGone()) {
				return;
			}
			
			// Indexes become day numbers, so from index 0 and to index 2 are reported as days 1
			// and 3.
			int i = owner.fromPicker.getSelectedIndex() + 1;
			int j = owner.toPicker.getSelectedIndex() + 1;

			if ((owner.getParentFragment() instanceof DatesSelectedListener)) {
				((DatesSelectedListener) owner.getParentFragment()).onDatesSelected(
						owner.getArguments().getInt("ID_POI_KEY"), i, j);
				return;
			}
			if ((owner.getActivity() instanceof DatesSelectedListener)) {
				((DatesSelectedListener) owner.getActivity()).onDatesSelected(
						owner.getArguments().getInt("ID_POI_KEY"), i, j);
			}

		} catch (Exception ex) {
			// Failures are logged rather than thrown, and the finally block dismisses on every
			// path, including early returns.
			AppUtils.logException(ex, false);
		} finally {
			owner.dismiss();
		}
	}
}
