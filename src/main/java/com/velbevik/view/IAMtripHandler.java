/*
 * Main-thread handler that turns download broadcast intents, passed in Message.obj, into reactions
 * on the guide list activity. The activity is held weakly so that a pending message does not keep
 * it alive, and messages are dropped once it is gone or finishing. Some modes open dialogs or
 * error views. After the switch, the intent is passed to the visible rows through
 * dispatchToVisibleItems.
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

/**
 * The Class IAMtripHandler.
 */
final class IAMtripHandler extends Handler {

	/** The reference enclosing activity. */
	private final WeakReference<GuideIAMtripActivity> activityRef;

	/**
	 * Instantiates a new iA mtrip handler.
	 * 
	 * @param guideIAMtripActivity
	 *            the guide iA mtrip activity
	 */
	public IAMtripHandler(final GuideIAMtripActivity guideIAMtripActivity) {
		activityRef = new WeakReference<GuideIAMtripActivity>(guideIAMtripActivity);
	}

	@Override
	public final void handleMessage(final Message msg) {
		final GuideIAMtripActivity guideIAMtripActivity = activityRef.get();
		if ((guideIAMtripActivity != null) && !guideIAMtripActivity.isFinishing()) {
			try {
				// An obj that is not an Intent throws ClassCastException, which the outer catch
				// logs. A null obj fails inside the inner try, and that failure is swallowed
				// silently.
				final Intent pendingIntent = (Intent) msg.obj;
				if (!guideIAMtripActivity.isFinishing()) {
					try {
						final int mode = pendingIntent.getIntExtra("mode", -1);
						switch (mode) {

						case 121:
							// Mode 121 shows an error dialog with id 2110; the file name inserted
							// into the message comes from an intent extra.
							GuideNavigator.getInstance().showDialog(
									guideIAMtripActivity,
									guideIAMtripActivity.getString(R.string.Contact_us),
									guideIAMtripActivity.getString(R.string.try_again),
									guideIAMtripActivity
											.getString(
													R.string.There_was_an_error_while_downloading_the__STRING__file___Please_try_again___If_it_continues_please_contact_us_at_STRING,
													pendingIntent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"),
													"contact@mail.example"), 2110);
							break;

						case 127:
							try {
								final Bundle intentParams = pendingIntent
										.getBundleExtra("BRODCAST_INFO_INTENT");
								if (intentParams != null) {
									intentParams.getBoolean("GINGERBREAD", false);
									intentParams.getBoolean("ICS", false);
									pendingIntent.getStringExtra("file_name_key");
								}
							} catch (final Exception e) {
								AppUtils.logException(e, false);
							}
							break;

						case 130:
							// Mode 130 passes the info string extra to the activity's settings
							// dialog.
							guideIAMtripActivity.showSettingsDialog(pendingIntent
									.getStringExtra("BRODCAST_INFO_INTENT"));
							break;

						case 131:
							// Mode 131 gives the whole intent to the activity, which shows the
							// error.
							guideIAMtripActivity.showDownloadError(pendingIntent);
							break;
						}
					} catch (final Exception e) {
					}
					// This runs after the switch even when that switch threw, so rows can refresh
					// their progress whatever the mode.
					guideIAMtripActivity.dispatchToVisibleItems(pendingIntent);
				}
			} catch (final Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}
}
