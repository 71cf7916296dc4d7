/*
 * Shows messages delivered on the "com.velbevik.dl" broadcast while a screen is resumed,
 * registering the receiver as not exported on API 33 and later. The NOTIFICATION_DIALOG_NORMAL
 * mode opens GuideHtmlPoiGeofenceActivity and closes the current screen; the other accepted modes
 * show a dialog tagged with the mode and notification id. Dialog buttons return through
 * onPageAction and onPageSelected with a result "notificationId###text", which cancel the
 * notification and may open a link or a booking. On resume, a stored flag asks
 * NotificationIntentService to replay pending messages.
 */
package com.velbevik.view;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.services.LocationService;
import com.velbevik.dao.services.NotificationIntentService;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.poi.GuideHtmlPoiGeofenceActivity;
import com.reor_global.barbados.guide.R;

public abstract class AbstractMtripParseActivity extends AbstractMainMtripActivity {
	/**
	 * Accepts only four modes and sets result code -1 before dispatching. Any other mode is
	 * ignored.
	 */
	private BroadcastReceiver geofenceReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context con, Intent input) {
			int mode = input.getIntExtra("mode", -1);
			if (mode == LocationService.NOTIFICATION_DIALOG_NORMAL) {
				setResultCode(-1);
				dispatchBroadcast(input, mode);
			} else if (mode == 123125 || mode == 12312435) {
				setResultCode(-1);
				dispatchBroadcast(input, mode);
			} else if (mode == 1125) {
				setResultCode(-1);
				dispatchBroadcast(input, mode);
			}
		}
	};
	private IntentFilter parseFilter = new IntentFilter("com.velbevik.dl");

	protected final void dispatchBroadcast(Intent input, int mode) {
		// The info extra must be "placeId###tripId" holding two integers; for example, "12###3"
		// gives _id 12 and ZIDMTRIP 3. A missing part or a non-number throws. The current intent
		// is passed along as KY_PARENT_INTENT, then this screen finishes.
		if (mode == LocationService.NOTIFICATION_DIALOG_NORMAL) {
			String info = input.getStringExtra("BRODCAST_INFO_INTENT");
			String[] within = info.split("###");
			Intent intent = new Intent(this, GuideHtmlPoiGeofenceActivity.class);
			intent.putExtra("mode", LocationService.NOTIFICATION_DIALOG_NORMAL);
			intent.putExtra("_id", Integer.valueOf(within[0]));
			intent.putExtra("ZIDMTRIP", Integer.valueOf(within[1]));
			intent.putExtra("KY_PARENT_INTENT", getIntent());
			startActivity(intent);
			finish();
		} else {
			// The tag combines mode and notification id; for example, mode 123125 with
			// notification 7 gives "dialog123125_7". Mode 12312435 shows only an OK dialog with
			// the title. The others show a Later/Open dialog with action 123125 and the info extra
			// as its text.
			String cid = "dialog" + mode + "_" + input.getIntExtra("BRODCAST_INFO_NOTIFICATION_ID", -1);
			if (mode == 12312435) {
				String title = input.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE");
				AlertDialogFragment.showPositiveDialog(getSupportFragmentManager(), getString(R.string.OK), title, "", cid);
			} else {
				GuideNavigator.getInstance().showDialogFull(getSupportFragmentManager(), getString(R.string.Later),
						getString(R.string.Open_verb), input.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE"),
						123125, 
						input.getStringExtra("BRODCAST_INFO_INTENT"), 
						false, 
						cid);
			}
		}
	}

	@Override
	public void onPageAction(final int action, final String result) {
		super.onPageAction(action, result);
		if (action == R.string.Online_check_in_is_now_available || action == 123125 || 
				action == 12312435) {
			String[] within = result.split("###");
			int cid = Integer.valueOf(within[0]);
			String message = within[1];
			if (cid != -1) {
				NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				m.cancel(cid);
			}
			if (action != 12312435) {
				if (action == 123125) {
					GuideNavigator.getInstance().openExternalUrlInBrowser(message, this);

				} else {
					GuideNavigator.getInstance().openBooking(-1, this, "", message);

				}
			}			
		}
	}

	@Override
	public void onPageSelected(final int action, final String result) {
		if (action == R.string.Online_check_in_is_now_available || action == 123125 || 
				action == 12312435) {
			String[] within = result.split("###");
			int cid = Integer.valueOf(within[0]);
			if (cid != -1) {
				NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				m.cancel(cid);
			}
		} else if(action == R.string.Do_you_want_to_proceed_now__) {
			AppPreferences.getInstance(getApplicationContext()).setLong(
					"LAST_TIM_POPUP", 
					System.currentTimeMillis());
		} else if (action == 2110) {
			GuideNavigator.getInstance();
			String report = (AppUtils.isBlankString(result) ? "" : (result + "\n")) + action + "__";
			SessionUtils.initSession(getApplicationContext());
			GuideNavigator.sendErrorReport(
					this,
					report + SessionUtils.getSessionId());
		} else {
			super.onPageSelected(action, result);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		geofenceReceiver = null;
		parseFilter = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		new DebugLog("AbstractMtripParseActivity-onResume.canRegisterToUpdate");
		// The screen in front shows the messages kept for the user (a place nearby, a flight's
		// check-in): NotificationIntentService replays them to this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(geofenceReceiver, parseFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(geofenceReceiver, parseFilter);
		}
		if (AppPreferences.getInstance(getApplicationContext()).getBoolean("has_message_nis", false)) {
			sendBroadcast(new Intent(this, NotificationIntentService.class).putExtra("action", 110));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters unconditionally, matching the unconditional registration in onResume.
		unregisterReceiver(geofenceReceiver);
	}
	
	@Override
	protected void onSetup(Bundle bundle) {
		super.onSetup(bundle);
	}

}
