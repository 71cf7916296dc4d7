/*
 * Confirm handler of AddToTripDialogFragment. It reads the chosen day from the DateSelector and
 * the checked row of the dialog's list, then reports both to the SelectionListener host, trying
 * the parent fragment before the activity.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListView;

import com.velbevik.util.MtripUtils;
import com.velbevik.view.datepicker.DateSelector;
import com.reor_global.barbados.guide.R;

final class AddToTripConfirmListener implements DialogInterface.OnClickListener {
	final AddToTripDialogFragment fragment;
	final DateSelector dateSelector;

	AddToTripConfirmListener(final AddToTripDialogFragment fragment, final DateSelector dateSelector) {
		this.fragment = fragment;
		this.dateSelector = dateSelector;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			if (!fragment.isActivityGone()) {
				final int dateDayIdx = dateSelector.getSelectedIndex();
				// No day picked (-1) stays -1; otherwise the index becomes one-based, so index 0
				// gives day 1.
				final int dayId = dateDayIdx == -1 ? -1 :  dateDayIdx + 1;
				final ListView lView = ((android.support.v7.app.AlertDialog) dialog).getListView();
				// The checked row's cursor gives the request id from its first column.
				final Cursor val = (Cursor) lView.getAdapter().getItem(lView.getCheckedItemPosition());
				final int requestId = val.getInt(0);
				
				if (fragment.positiveButton != null) {
					fragment.positiveButton.setEnabled(false);
				}
				
				if (fragment.getParentFragment() instanceof SelectionListener) {
					((SelectionListener) fragment.getParentFragment()).onSelected(dayId, requestId);
				} else  if (fragment.getActivity() instanceof SelectionListener) {
					((SelectionListener) fragment.getActivity()).onSelected(dayId, requestId);
				}
				
			} 
		} catch (Exception e) {
			// Any exception in these steps ends in an error toast, and nothing is reported.
			MtripUtils.showEndToast(fragment.getActivity(), fragment.getString(R.string.Application_error___Please_try_again___If_it_continues_please_contact_mTrip_s_support_at_STRING, "support@company.example"));
		}
	}
}
