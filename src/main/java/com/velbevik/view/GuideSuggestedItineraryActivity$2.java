package com.velbevik.view;

import android.view.View;

final class GuideSuggestedItineraryActivity$2 implements View.OnClickListener {

	final GuideSuggestedItineraryActivity activity;

	GuideSuggestedItineraryActivity$2(GuideSuggestedItineraryActivity activity) {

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
