/*
 * Forwards a swipe-to-refresh gesture straight to the activity's refresh, with no check for a
 * refresh already running.
 */
package com.velbevik.view;

import android.support.v4.widget.SwipeRefreshLayout;

final class ItinerarySwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

	final GuideSuggestedItineraryActivity activity;

	ItinerarySwipeRefreshListener(GuideSuggestedItineraryActivity activity) {

		this.activity = activity;
	}

	@Override
	public final void onRefresh() {

		activity.refresh();
	}

}
