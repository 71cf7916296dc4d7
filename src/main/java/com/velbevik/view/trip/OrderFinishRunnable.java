/*
 * Finishes a trip reorder on the UI thread; ReorderRunnable posts it as
 * SwitchOrderDialog.dismissTask once the itinerary is built.
 */
package com.velbevik.view.trip;

import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.dialog.PageActionListener;

final class OrderFinishRunnable implements Runnable {
	private final SwitchOrderDialog switchOrderDialog;

	OrderFinishRunnable(SwitchOrderDialog dialog) {
		this.switchOrderDialog = dialog;
	}
	
	@Override
	public final void run() {
		// Does nothing when the activity is gone, since every later step needs it.
		if (!switchOrderDialog.isActivityGone()) {
			((AbstractMtripActivity) switchOrderDialog.getActivity()).checkAccess("Itinerary", "Order", "", true);
			AlertDialogFragment.removeLoading(switchOrderDialog.getActivity().getSupportFragmentManager());
			// The operation type from the dialog's arguments (1049, set by showOrderDialog) goes
			// to the parent fragment if it is a PageActionListener, otherwise to the activity, so
			// at most one of them is notified.
			if (switchOrderDialog.getParentFragment() instanceof PageActionListener) {
				((PageActionListener) switchOrderDialog.getParentFragment()).onPageAction(switchOrderDialog.getArguments().getInt("facebook-session"), null);
			} else {
				if (switchOrderDialog.getActivity() instanceof PageActionListener) {
					((PageActionListener) switchOrderDialog.getActivity()).onPageAction(switchOrderDialog.getArguments().getInt("facebook-session"), null);
				}
			}
			switchOrderDialog.dismiss();
		}

	}

}
