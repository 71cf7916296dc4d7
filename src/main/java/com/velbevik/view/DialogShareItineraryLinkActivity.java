/*
 * Dialog-style activity offering three itinerary actions: share by mail, share through the share
 * helper in its base class, and open the itinerary page. Each button gets its own listener holding
 * this activity. A tap on the content root closes the dialog, and share action 315 also closes it.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

public class DialogShareItineraryLinkActivity extends AbstractFacebookActivity
{
	@Override
	protected final void onSetup(Bundle savedInstanceState)
	{
		super.onSetup(savedInstanceState);
		
		setContentView(R.layout.dialog_share_trip_link_activity);
		findViewById(R.id.shareByMailBtn).setOnClickListener(new ShareItineraryByMailClickListener(this));
		findViewById(R.id.shareByFacebookBtn).setOnClickListener(new ShareItineraryOnFacebookClickListener(this));
		
		String url = MtripUtils.getItineraryUrl(getDatabase());
		// The visit button only gets a listener when the database yields a non-blank itinerary
		// URL; otherwise it is removed from the layout with GONE.
		if (!AppUtils.isBlankString(url))
		{
			findViewById(R.id.visitPageBtn).setOnClickListener(new VisitItineraryPageClickListener(this, url));
		}
		else
		{
			findViewById(R.id.visitPageBtn).setVisibility(View.GONE);
		}

		// A tap on the content root that no child view consumes closes the dialog.
		findViewById(android.R.id.content).setOnClickListener(new CloseShareDialogClickListener(this));
	}

	@Override
	protected final void queueShare(int facebookAction)
	{
		super.queueShare(facebookAction);
		switch (facebookAction)
		{
			case 315:
			{
				try
				{
					// A failure while finishing is logged rather than thrown back into the share
					// flow.
					finish();
				}
				catch (Exception e)
				{
					AppUtils.logException(e, false);
				}
				break;
			}
			default:
		}
	}

	@Override
	public final void onLocationResult(int requestCode, int poiID, Location location)
	{
		// do nothing...
	}

	@Override
	public final void onLocationCheckRequired()
	{
		finish();
	}
}
