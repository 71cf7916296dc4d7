package com.velbevik.view.fragment.guidebrowser;

import android.view.View;

import com.velbevik.view.fragment.dialog.CheckListDialog;

/**
 * Opens the list of what the list displays (its subjects), for the list's category.
 */
final class DisplayClickListener implements View.OnClickListener {
	final GuideBrowserListFragment fragment;

	DisplayClickListener(GuideBrowserListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		if (!fragment.isActivityGone())
			CheckListDialog.newListInstance(fragment.getChildFragmentManager(), fragment.categoryId);
	}
}
