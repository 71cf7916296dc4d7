/*
 * Forwards a tap on its view to the dialog activity's onLocationCheckRequired and adds no logic of
 * its own.
 */
package com.velbevik.view;

import android.view.View;

final class SharedVisitedPoiCancelClickListener implements View.OnClickListener
{
	final DialogSharedVisitedPoiActivity activity;
	SharedVisitedPoiCancelClickListener(DialogSharedVisitedPoiActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onClick(View view)
	{
		activity.onLocationCheckRequired();
	}
}
