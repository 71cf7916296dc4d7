package com.velbevik.view;

import android.view.View;


/**
 * Logs in with Facebook (request 309); the login screen then signs in to the account with it.
 */
final class GuideLoginMainFacebookListener implements View.OnClickListener {
	final GuideLoginMainActivity activity;

	GuideLoginMainFacebookListener(GuideLoginMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.shareOrQueue(309);
	}
}
