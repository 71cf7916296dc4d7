package com.velbevik.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velbevik.dao.services.NotificationIntentService;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * The day-before alarm of a flight: when it rings, the app stores the "online check-in is now
 * available" message for the flight (NotificationIntentService, action 111), which the screens
 * show (mode 123125) with Later / Open, Open taking the airline's link.
 */
public class CheckingFlightReceiver extends BroadcastReceiver {

	/**
	 * Sets the alarm of one flight at the elapsed-realtime trigger time; the flight id keeps one
	 * alarm per flight.
	 */
	public static void scheduleCheck(Context context, String flightNumber, String departureCity, String arrivalCity,
			int flightId, long triggerAtElapsed, String airlineUrl, long flightDate) {
		Intent intent = new Intent(context, CheckingFlightReceiver.class);
		intent.putExtra("FLIGHT_NUMBER", flightNumber);
		intent.putExtra("DEPARTURE", departureCity);
		intent.putExtra("ARRIVAL", arrivalCity);
		intent.putExtra("FLIGHT_ID", flightId);
		intent.putExtra("AIRLINE_URL", airlineUrl);
		intent.putExtra("FLIGHT_DATE", flightDate);
		PendingIntent pending = PendingIntent.getBroadcast(context, flightId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtElapsed, pending);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			int flightId = intent.getIntExtra("FLIGHT_ID", -1);
			Intent message = new Intent("com.velbevik.dl");
			message.putExtra("BRODCAST_INFO_NOTIFICATION_ID", flightId);
			message.putExtra("mode", 123125);
			message.putExtra("BRODCAST_INFO_BUNDLE_TITLE", context.getString(R.string.Online_check_in_is_now_available)
					+ " " + intent.getStringExtra("FLIGHT_NUMBER"));
			message.putExtra("BRODCAST_INFO_INTENT", flightId + "###" + intent.getStringExtra("AIRLINE_URL"));
			Intent store = new Intent(context, NotificationIntentService.class);
			store.putExtra("action", 111);
			store.putExtra("BRODCAST_INFO_INTENT", message);
			context.sendBroadcast(store);
			AppPreferences.getInstance(context).setBoolean("has_message_nis", true);
			// replayed at once, so that the screen in front shows it; else the next screen to open does
			context.sendBroadcast(new Intent(context, NotificationIntentService.class).putExtra("action", 110));
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
}
