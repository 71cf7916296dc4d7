package com.velbevik.view;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.reor_global.barbados.guide.R;

final class VisitItineraryPageClickListener implements View.OnClickListener
{
	final DialogShareItineraryLinkActivity activity;
	final String url;
	VisitItineraryPageClickListener(DialogShareItineraryLinkActivity activity, String url)
	{
		this.activity = activity;
		this.url = url;
	}
	@Override
	public final void onClick(View view)
	{
		// Nothing opens and the dialog stays up unless the connection check passes.
		if (activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet))
		{
			GuideNavigator.getInstance().openUrlInBrowser("http://" + url, activity);
			// The dialog is finished only after the browser has been asked to open the page, so
			// nothing is left behind it.
			activity.finish();
		}
	}
}
