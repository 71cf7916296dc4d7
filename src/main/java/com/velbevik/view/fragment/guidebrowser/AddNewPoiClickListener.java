package com.velbevik.view.fragment.guidebrowser;

import android.view.View;

import com.velbevik.GuideNavigator;

/**
 * Opens the dialog that adds a new place (no place id yet) to the list's category.
 */
final class AddNewPoiClickListener implements View.OnClickListener {
	final GuideBrowserListFragment fragment;

	AddNewPoiClickListener(GuideBrowserListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		if (!fragment.isActivityGone())
			GuideNavigator.getInstance().showSelectionDialog(-1, -1, fragment.categoryId, -1, fragment.getChildFragmentManager());
	}
}
