package com.velbevik.view;

import android.view.View;

final class DialogSharedVisitedPoiActivity$3 implements View.OnClickListener
{
	final DialogSharedVisitedPoiActivity activity;
	DialogSharedVisitedPoiActivity$3(DialogSharedVisitedPoiActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onClick(View view)
	{
		activity.onLocationCheckRequired();
	}
}
