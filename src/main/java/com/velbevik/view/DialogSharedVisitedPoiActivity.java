/*
 * Dialog that confirms a point of interest as visited and lets the user choose whether to share
 * it. The POI id arrives in the launching intent. The switch starts from the saved
 * SHOULD_SHARE_ON_FB setting and writes changes back to it. The OK and cancel listeners set the
 * result and finish.
 */
package com.velbevik.view;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.velbevik.view.component.SwitchButton;
import com.reor_global.barbados.guide.R;

public class DialogSharedVisitedPoiActivity extends AbstractMtripActivity
{
	@Override
	public final void onLocationResult(int requestCode, int poiID, Location location)
	{
	}

	@Override
	public final void onLocationCheckRequired()
	{
		// Closing this way reports RESULT_CANCELED, the same result the OK button gives when
		// sharing is off.
		setResult(RESULT_CANCELED);
		finish();
	}

	int poiId;

	@Override
	protected final void onSetup(Bundle savedInstanceState)
	{
		super.onSetup(savedInstanceState);

		setContentView(R.layout.dialog_shared_visited_activity);

		Intent intent = getIntent();
		// -1 when the launcher passed no ID_POI_KEY extra.
		poiId = intent.getIntExtra("ID_POI_KEY", -1);

		SwitchButton shareOnFacebookSB = (SwitchButton) findViewById(R.id.shareOnFacebookSB);
		shareOnFacebookSB.setChecked(settings.getBoolean("SHOULD_SHARE_ON_FB", false));
		shareOnFacebookSB.setOnCheckedChangeListener(new ShareOnFacebookCheckListener(this));
		findViewById(R.id.okBtn).setOnClickListener(new SharedVisitedPoiOkClickListener(this, shareOnFacebookSB));
		findViewById(R.id.cancelBtn).setOnClickListener(new SharedVisitedPoiCancelClickListener(this));
	}
}
