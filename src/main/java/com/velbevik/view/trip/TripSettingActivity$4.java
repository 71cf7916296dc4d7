package com.velbevik.view.trip;

import android.view.View;

/**
 * Reset button. It only opens the reset dialog, and no data changes here.
 */
final class TripSettingActivity$4 implements View.OnClickListener {
	final TripSettingActivity activity;

	TripSettingActivity$4(TripSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		ResetTripDialog.show(this.activity.getSupportFragmentManager(), this.activity.getApplicationContext());
	}
}
