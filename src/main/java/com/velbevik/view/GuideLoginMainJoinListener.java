package com.velbevik.view;

import android.view.View;

import com.velbevik.GuideNavigator;

/**
 * Opens the form that creates an account; an OK result closes the login screen as logged in.
 */
final class GuideLoginMainJoinListener implements View.OnClickListener {
	final GuideLoginMainActivity activity;

	GuideLoginMainJoinListener(GuideLoginMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		GuideNavigator.openJoinMtrip(92, activity, activity.getIntent().getIntExtra("MODE_KEY", 0));
	}
}
