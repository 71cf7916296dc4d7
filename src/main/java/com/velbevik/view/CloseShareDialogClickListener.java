/*
 * Click handler that closes the share-itinerary dialog by calling the activity's
 * onLocationCheckRequired, which calls finish.
 */
package com.velbevik.view;

import android.view.View;

final class CloseShareDialogClickListener implements View.OnClickListener
{
	final DialogShareItineraryLinkActivity activity;
	CloseShareDialogClickListener(DialogShareItineraryLinkActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onClick(View view)
	{
		activity.onLocationCheckRequired();
	}
}
