package com.velbevik.view;

import android.view.View;

final class ItineraryOnlineClickListener implements View.OnClickListener {

	final GuideSuggestedItineraryActivity activity;

	ItineraryOnlineClickListener(GuideSuggestedItineraryActivity activity) {

		this.activity = activity;
	}

	/**
	 * Loads the account's trips, after the login when the user is not logged in.
	 */
	@Override
	public final void onClick(View v) {

		activity.retryConnection();
	}

}
