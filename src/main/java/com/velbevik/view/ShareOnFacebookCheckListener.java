/*
 * Saves each change of the share switch to the SHOULD_SHARE_ON_FB setting, which
 * DialogSharedVisitedPoiActivity reads to set the switch's initial state.
 */
package com.velbevik.view;

import android.widget.CompoundButton;

import com.velbevik.view.component.CheckedListener;

final class ShareOnFacebookCheckListener implements CheckedListener
{
	final DialogSharedVisitedPoiActivity activity;
	ShareOnFacebookCheckListener(DialogSharedVisitedPoiActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		activity.settings.setBoolean("SHOULD_SHARE_ON_FB", isChecked);
	}
}
