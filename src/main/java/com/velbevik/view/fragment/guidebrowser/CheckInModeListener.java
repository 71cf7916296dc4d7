/*
 * Click listener that opens the check-in mode dialog in the owning list fragment's child fragment
 * manager, passing that fragment's current category id.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.view.View;

import com.velbevik.view.fragment.dialog.CheckInModeDialog;

final class CheckInModeListener implements
		android.view.View.OnClickListener {

	final GuideBrowserListFragment owner;

	CheckInModeListener(GuideBrowserListFragment fragment) {
		super();
		owner = fragment;
	}

	@Override
	public final void onClick(View view) {
		CheckInModeDialog.newInstance(owner.getChildFragmentManager(), owner.categoryId);
	}
}
