/*
 * Opens the reset-trip confirmation dialog when the reset button on the trip settings screen is
 * tapped.
 */
package com.velbevik.view.trip;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final TripSettingActivity activity;

	ResetClickListener(TripSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		ResetTripDialog.show(this.activity.getSupportFragmentManager(), this.activity.getApplicationContext());
	}
}
