/*
 * Forwards clicks on the display-all button to the owning LocationListDialogFragment's
 * onDisplayAll, which subclasses implement.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

final class DisplayAllClickListener implements View.OnClickListener {

	final LocationListDialogFragment fragment;

	DisplayAllClickListener(final LocationListDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.onDisplayAll();
	}
}
