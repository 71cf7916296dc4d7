/*
 * Handles the refresh button: starts an activity refresh unless the swipe spinner already shows a
 * refresh or the activity is finishing.
 */
package com.velbevik.view;

import android.view.View;

final class ItineraryRefreshClickListener implements View.OnClickListener {

	final GuideSuggestedItineraryActivity activity;

	ItineraryRefreshClickListener(GuideSuggestedItineraryActivity activity) {

		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {

		if ((activity.swipeRefresh == null || !activity.swipeRefresh.isRefreshing()) && !activity.isFinishing()) {

			activity.refresh();
		}
	}

}
