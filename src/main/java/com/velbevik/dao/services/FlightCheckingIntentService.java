/*
 * Scans stored flights and schedules a check for each one at least 24 hours away, set to fire one
 * day before departure. Callers use start, which sends an intent whose action extra is 0. For that
 * value, onHandleIntent runs registerFlightcheckAlarms on the IntentService worker thread. That
 * method lazily opens a TripDao, reads each flight row and hands its details to
 * CheckingFlightReceiver.scheduleCheck. The TripDao is kept across intents and released in
 * onDestroy.
 */
package com.velbevik.dao.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;

import com.velbevik.dao.TripDao;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.services.CheckingFlightReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * Verify all current flights and register alarms to start check related information
 */
@SuppressLint("Registered")
public class FlightCheckingIntentService extends android.app.IntentService {
	protected TripDao flightDao;
    
	public FlightCheckingIntentService() {
		super("FlightCheckingIntentService");
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, FlightCheckingIntentService.class);
		intent.putExtra("action", 0);
		context.startService(intent);
	}
	
    @Override
	public void onDestroy() {
		super.onDestroy();
        if (flightDao != null) {
            flightDao.release();
            flightDao = null;
        }
    }

	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra yields -1, which falls to the default branch and does nothing.
            int action = intent.getIntExtra("action", -1);
            switch (action) {
                case 0:
                    registerFlightcheckAlarms();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Compares the current instant with flightDate through AppUtils2.secondsBetween; the GMT
     * calendar does not change getTime, which is epoch milliseconds in any zone.
     */
    public static long remainingSeconds(long flightDate) {
        AppUtils.trace();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    	Date current = cal.getTime();
        return AppUtils2.secondsBetween(current.getTime(), flightDate);
    }

    /**
     * search for all flights and register alarms
     */
    private void registerFlightcheckAlarms() {
        Cursor c = null;
    	try {
            if (flightDao == null) {
            	flightDao = new TripDao(getApplicationContext());
            }
    		c = flightDao.queryFlights();
    		while (c != null && c.moveToNext()) {
                long flightDate = c.getLong(7);
                long remainingSeconds = remainingSeconds(flightDate);

                // Integer division truncates hours: 86399 seconds gives 23 and is skipped. 100000
                // seconds gives 27, so 86400 is subtracted, leaving 13600 seconds and a delay of
                // elapsedRealtime plus 13,600,000 ms.
                if (remainingSeconds >= 0 && remainingSeconds / 60 / 60 >= 24) {
                    // schedule the check one day before the flight
                    remainingSeconds -= (60 * 60 * 24);
                    long delay = SystemClock.elapsedRealtime() + (remainingSeconds * 1000);
                    
                    String airline = flightDao.getAirline(c.getInt(6));
                    // Flights whose airline lookup is empty get no check.
                    if (!AppUtils.isEmpty(airline)) {
                        CheckingFlightReceiver.scheduleCheck(getApplicationContext(), 
                            c.getString(2),
                            c.getString(1),
                            c.getString(0),
                            c.getInt(3),
                            delay,
                            airline,
                            flightDate);
                    }
                }
    		}
    	} catch (Exception e) {
    		AppUtils.logException(e, false);
    	} finally {
    		if (c != null) {
                c.close();
            }
    	}
    }

}
