package com.velbevik.dao.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.velbevik.dao.TripDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The flight status check: each flight of the main voyage more than a day ahead gets its check
 * one day before it leaves; a flight leaving within the day gets none.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightCheckAlarmTest {

	private static void flight(TripDao trips, String number, long leaves) throws Throwable {
		ContentValues values = new ContentValues();
		values.put("zvoyageid", 7);
		values.put("zidmtrip", (int) (leaves % 1000));
		values.put("ztransport_type", "plane");
		values.put("zairline_company", number);
		values.put("zstartdate_tzr", leaves);
		long id = trips.insert("ZDESTINATIONS", values);
		ContentValues airline = new ContentValues();
		airline.put("zdestinations", id);
		airline.put("zlanguage", "en");
		airline.put("zurl", "https://airline.example/check-in");
		trips.insert("ZAIRLINECOMPANY", airline);
	}

	@Before
	public void freshPaths() throws Exception {
		// the paths are fixed by the first context that asks; each test has its own files
		java.lang.reflect.Field paths = com.velbevik.storage.StoragePaths.class.getDeclaredField("instance");
		paths.setAccessible(true);
		paths.set(null, null);
	}

	@Test
	public void theCheckComesADayBeforeTheFlight() throws Throwable {
		Application app = RuntimeEnvironment.getApplication();
		TripDao trips = new TripDao(app);
		ContentValues voyage = new ContentValues();
		voyage.put("zidmtrip", 7);
		voyage.put("zismain", 1);
		trips.insert("ZVOYAGE", voyage);
		long now = System.currentTimeMillis();
		flight(trips, "BA 2155", now + 3 * 86400000L);
		flight(trips, "BA 2157", now + 2 * 3600000L);
		trips.release();

		FlightCheckingIntentService.start(app);
		Intent start = shadowOf(app).getNextStartedService();
		FlightCheckingIntentService service = Robolectric.buildService(FlightCheckingIntentService.class, start).create().get();
		service.onHandleIntent(start);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm check = alarms.getNextScheduledAlarm();
		long inTwoDays = SystemClock.elapsedRealtime() + 2 * 86400000L;
		assertEquals(inTwoDays, check.getTriggerAtMs(), 60000);
		assertEquals("BA 2155", shadowOf(check.operation).getSavedIntent().getStringExtra("FLIGHT_NUMBER"));
	}
}
