/*
 * Touch listener that calls the owning list fragment's showSearch on every ACTION_DOWN, without
 * checking whether the search is already open.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.view.MotionEvent;
import android.view.View;

final class SearchTouchListener implements android.view.View.OnTouchListener {

	final GuideBrowserListFragment owner;

	SearchTouchListener(GuideBrowserListFragment fragment) {
		super();
		owner = fragment;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves the touch to the view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			owner.showSearch();
		}
		return false;
	}
}
