package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;

import com.reor_global.barbados.guide.R;

/**
 * Tells the traveller to contact the agency that sold the voyage.
 */
public class GuideYourAgencyActivity extends AbstractMtripActivity {

	@Override
	public final void onLocationResult(int requestCode, int resultCode, Location location) {
	}

	@Override
	public final void onLocationCheckRequired() {
		finish();
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_your_agency_activity);
	}
}
