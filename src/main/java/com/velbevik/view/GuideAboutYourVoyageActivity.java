/*
 * Shows a voyage description passed in the launching intent as HTML text, and closes when a
 * location check is required.
 */
package com.velbevik.view;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

public class GuideAboutYourVoyageActivity extends AbstractMtripActivity
{
	@Override
	public final void onLocationResult(int requestCode, int poiID, Location location)
	{
	}

	@Override
	public final boolean shouldRegisterLocalReceiver()
	{
		// Opts out of the local receiver registration that GuideActivity opts into.
		return false;
	}

	@Override
	public final void onLocationCheckRequired()
	{
		finish();
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState)
	{
		super.onSetup(savedInstanceState);

		setContentView(R.layout.guide_about_your_voyage);

		final Intent intent = getIntent();
		TextView descriptionTV = (TextView) findViewById(R.id.descriptionTV);

		// A missing KY_TEXT extra yields null and leaves the text view empty. The voyage's text
		// comes as HTML.
		String text = intent.getStringExtra("KY_TEXT");
		descriptionTV.setText(text == null ? null : com.velbevik.util.AppUtils.fromHtml(text));
	}
}
