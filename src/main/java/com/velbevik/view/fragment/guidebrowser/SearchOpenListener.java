/*
 * Click listener that opens the owning list fragment's search, and does nothing when it is already
 * open.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.view.View;

final class SearchOpenListener implements android.view.View.OnClickListener {

	final GuideBrowserListFragment owner;

	SearchOpenListener(GuideBrowserListFragment fragment) {
		super();
		owner = fragment;
	}

	@Override
	public final void onClick(View view) {
		if (owner.searchOpen)
			return;
		owner.showSearch();
	}
}
