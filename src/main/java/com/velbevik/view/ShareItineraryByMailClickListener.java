/*
 * Click handler that records a UserPage/Share/Itinerary status through the activity, then passes
 * the activity and its database to ItinerarySharer to share the itinerary.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.data.share.ItinerarySharer;

final class ShareItineraryByMailClickListener implements View.OnClickListener
{
	final DialogShareItineraryLinkActivity activity;
	ShareItineraryByMailClickListener(DialogShareItineraryLinkActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onClick(View view)
	{
		activity.checkStatus("UserPage", "Share", "Itinerary");
		ItinerarySharer.shareItinerary(activity, activity.getDatabase());
	}
}
