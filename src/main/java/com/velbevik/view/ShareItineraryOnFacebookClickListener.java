package com.velbevik.view;

import android.view.View;

final class ShareItineraryOnFacebookClickListener implements View.OnClickListener
{
	final DialogShareItineraryLinkActivity activity;
	ShareItineraryOnFacebookClickListener(DialogShareItineraryLinkActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onClick(View view)
	{
		// 315 shares the itinerary; queueShare closes the dialog once it is queued.
		activity.shareOrQueue(315);
	}
}
