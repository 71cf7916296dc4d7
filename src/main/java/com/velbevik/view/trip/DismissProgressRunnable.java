/*
 * Removes the loading dialog from the activity that hosts a SwitchOrderDialog, posted to the UI
 * thread when a location request for reordering yields no location.
 */
package com.velbevik.view.trip;

import com.velbevik.view.fragment.dialog.AlertDialogFragment;

final class DismissProgressRunnable implements Runnable {
	private final SwitchOrderDialog switchOrderDialog;

	DismissProgressRunnable(SwitchOrderDialog orderDialog) {
		this.switchOrderDialog = orderDialog;
	}
	
	@Override
	public final void run() {
		// Skipped once the activity is gone, because the removal needs the activity's fragment
		// manager.
		if (!switchOrderDialog.isActivityGone()) {
			AlertDialogFragment.removeLoading(switchOrderDialog.getActivity().getSupportFragmentManager());
		}
	}

}
