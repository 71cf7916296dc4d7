package com.velbevik.view;

import android.view.View;

import com.velbevik.GuideNavigator;

/**
 * Opens the form that logs in to an existing account (request 91); an OK result closes the login screen as logged in.
 */
final class GuideLoginMainLoginListener implements View.OnClickListener {
	final GuideLoginMainActivity activity;

	GuideLoginMainLoginListener(GuideLoginMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		GuideNavigator.openLogin(activity, activity.getIntent().getIntExtra("MODE_KEY", 0));
	}
}
