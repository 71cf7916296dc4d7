/*
 * Receives download status messages whose obj is an Intent and reacts to them on the voyage
 * activity. The activity is held through a WeakReference so a queued message does not keep a
 * closed screen reachable, and messages that arrive after it is collected or while it is finishing
 * are dropped. The "mode" extra selects the reaction, and modes 121, 130, 131 and 126 re-enable
 * myTripLayout first. Each message that gets past those checks then reaches onDownloadProgress.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.lang.ref.WeakReference;

final class GuideVoyageHandler extends Handler {
	private final WeakReference<GuideVoyageActivity> activityRef;

	public GuideVoyageHandler(GuideVoyageActivity activity) {
		activityRef = new WeakReference<GuideVoyageActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		GuideVoyageActivity activity = activityRef.get();
		try {
			if (activity != null) {
				// A non-Intent obj throws ClassCastException, which the outer catch logs.
				Intent intent = (Intent)msg.obj;
				if (!activity.isFinishing()) {
					final int mode = intent.getIntExtra("mode", -1);
					switch (mode) {
					case 121: {
						if (activity.myTripLayout != null) {
							activity.myTripLayout.setEnabled(true);
						}
						
						// error starts empty so that the dialog details still get the file name if
						// reading the info extra fails; the details are the info text, a newline
						// and the file name extra.
						String error = "";
						try {
							error  = intent.getStringExtra("BRODCAST_INFO_INTENT") + "\n";
						} catch (Exception e) {
							AppUtils.logException(e, false);
						}
						GuideNavigator.getInstance().showDialogWithTag(activity.getSupportFragmentManager(), 
								activity.getString(R.string.Contact_us), activity.getString(R.string.try_again),
								activity.getString(R.string.There_was_an_error_while_downloading_the__STRING__file___Please_try_again___If_it_continues_please_contact_us_at_STRING, intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"), "support@company.example"), 
								2110, error + intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"));
						break;
					}
					case 130: {
						if (activity.myTripLayout != null) {
							activity.myTripLayout.setEnabled(true);
						}
						activity.showSettingsDialog(intent.getStringExtra("BRODCAST_INFO_INTENT"));
						break;
					}
					case 131: {
						if (activity.myTripLayout != null) {
							activity.myTripLayout.setEnabled(true);
						}
						activity.showDownloadError(intent);
						break;
					}
					case 126: {
						if (activity.myTripLayout != null) {
							activity.myTripLayout.setEnabled(true);
						}
						break;
					}
					case 127 : {
						Bundle extra = intent.getBundleExtra("BRODCAST_INFO_INTENT");
						if(extra != null)
						{
							boolean isGingerbreadOrMore = extra.getBoolean("GINGERBREAD", false);
							boolean isIceCrea = extra.getBoolean("ICS", false);
							String fileName = intent.getStringExtra("file_name_key");
						}
						break;
					}
					case 133 : {
						GuideNavigator.getInstance().showSimpleDialog(activity.getSupportFragmentManager(), 
								activity.getString(R.string.OK), 
								activity.getString(R.string.You_have_reached_the_maximum_number_of_destination_data_downloads) 
								+ "\n" + activity.getString(R.string.Please_contact_your_agency), R.string.You_have_reached_the_maximum_number_of_destination_data_downloads);
					}
					// Case 133 has no break and falls through to here, which only breaks.
					default:
						break;
					}
					// Runs after the mode-specific handling for every mode, including unknown ones
					// and -1 when the extra is missing.
					activity.onDownloadProgress(intent);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a null Intent, is logged and the rest of the message is
			// skipped, including onDownloadProgress.
			AppUtils.logException(e, false);
		}
	}
}
