/*
 * OK handler for the visited-POI dialog: it marks the POI visited for the main trip's day number.
 * It then finishes with RESULT_OK and a send_by_fbk intent carrying the POI id when the share
 * switch is on, or with RESULT_CANCELED when the switch is off.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velbevik.util.AppUtils;
import com.velbevik.view.component.SwitchButton;

final class SharedVisitedPoiOkClickListener implements View.OnClickListener
{
	final DialogSharedVisitedPoiActivity activity;
	final SwitchButton shareOnFacebookSB;
	SharedVisitedPoiOkClickListener(DialogSharedVisitedPoiActivity activity, SwitchButton shareOnFacebookSB)
	{
		this.activity = activity;
		this.shareOnFacebookSB = shareOnFacebookSB;
	}
	@Override
	public final void onClick(View view)
	{
		try
		{
			// Marking happens before the switch is read, so the POI is stored as visited whichever
			// result follows.
			activity.getDatabase().setVisited(true, activity.poiId, activity.getDatabase().getMainTrip().dayNumber);

			if (shareOnFacebookSB.isChecked())
			{
				Intent sendToFb = new Intent();
				sendToFb.putExtra("IS_NEW_ENTRY", false);
				sendToFb.putExtra("ID_POI_KEY", activity.poiId);
				sendToFb.setAction("send_by_fbk");
				activity.setResult(Activity.RESULT_OK, sendToFb);
				activity.finish();
			}
			else
			{
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			}
		}
		catch (Exception e)
		{
			// If the database update throws, the error is logged and the dialog stays open with no
			// result set.
			AppUtils.logException(e, false);
		}
	}
}
