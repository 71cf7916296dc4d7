/*
 * Tests the flight check-in alarm in two ways. The first test writes a main voyage and two plane
 * flights straight into the trip database. It then runs the checking service on the test thread
 * and inspects the alarms it set. The second test drives the voyage screen's pull-to-refresh and
 * runs each service it starts until an alarm exists. It then fires that alarm and follows the
 * dialog on the front screen to the browser. Before each test, the storage path singleton is
 * cleared.
 */
package com.velbevik.dao.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

import com.reor_global.barbados.guide.R;
import com.velbevik.AppRun;
import com.velbevik.dao.TripDao;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.GuideVoyageActivity;
import com.velbevik.view.VoyageLoadTest;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The flight status check: each flight of the main voyage more than a day ahead gets its check
 * one day before it leaves; a flight leaving within the day gets none. When it rings, the screen in
 * front offers the airline's online check-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightCheckAlarmTest {

	@ClassRule
	public static final TestRule SERVER = AppRun.standInServer();

	/**
	 * Writes one plane flight and its airline row. The flight's zvoyageid 7 ties it to the voyage
	 * whose zidmtrip is 7, and its start is in epoch milliseconds.
	 */
	private static void flight(TripDao trips, String number, long leaves) throws Throwable {
		ContentValues values = new ContentValues();
		values.put("zvoyageid", 7);
		values.put("zidmtrip", (int) (leaves % 1000));
		values.put("ztransport_type", "plane");
		values.put("zairline_company", number);
		values.put("zstartdate_tzr", leaves);
		// The new row id keys the airline row to this flight.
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
		// The field is static, so the target is null; the next getInstance call builds paths for
		// this test's files.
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
		// Three days ahead is more than a day away, so the check is due one day before, at now + 2
		// days.
		flight(trips, "BA 2155", now + 3 * 86400000L);
		// Two hours ahead is within the day, so no check is set; this is why exactly one alarm is
		// expected.
		flight(trips, "BA 2157", now + 2 * 3600000L);
		trips.release();

		FlightCheckingIntentService.start(app);
		Intent start = shadowOf(app).getNextStartedService();
		// The service is built and onHandleIntent is called directly, so every alarm is scheduled
		// before the assertions run.
		FlightCheckingIntentService service = Robolectric.buildService(FlightCheckingIntentService.class, start).create().get();
		service.onHandleIntent(start);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm check = alarms.getNextScheduledAlarm();
		// The trigger is on the elapsed-realtime clock: now + 3 days minus one day is now + 2
		// days. The 60000 ms tolerance covers the time passed since now was read.
		long inTwoDays = SystemClock.elapsedRealtime() + 2 * 86400000L;
		assertEquals(inTwoDays, check.getTriggerAtMs(), 60000);
		// The alarm's saved intent names the three-day flight, not the two-hour one.
		assertEquals("BA 2155", shadowOf(check.operation).getSavedIntent().getStringExtra("FLIGHT_NUMBER"));
	}

	@Test
	public void theCheckInMessageShowsOnTheScreenInFrontAndOpensTheAirline() throws Exception {
		AppRun run = new AppRun();
		GuideVoyageActivity voyage = VoyageLoadTest.loadVoyage(run, run.startToHome(), new JSONObject());
		// the traveller pulls the voyage down: it is fetched again and its flights' checks are set
		View list = voyage.findViewById(R.id.swiperefresh);
		long t = SystemClock.uptimeMillis();
		// The drag runs down at y 100 to 200, then to 1100, then up, all at x 240 with one
		// timestamp. The last move is long enough to start refreshing, as the next assertion
		// checks.
		for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 1100}, {MotionEvent.ACTION_UP, 1100}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 240, move[1], 0));
		}
		// the spinner has come down; its animation, which ends the pull, runs only on a display
		assertTrue(((SwipeRefreshLayout) list).isRefreshing());
		Field end = SwipeRefreshLayout.class.getDeclaredField("mListener");
		end.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) end.get(list)).onRefresh();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE));
		// Each service the refresh started is run in turn until some alarm is scheduled.
		AppRun.waitFor(() -> {
			Intent started = shadowOf(run.app).getNextStartedService();
			if (started != null) {
				run.runService(started);
			}
			return !alarms.getScheduledAlarms().isEmpty();
		});
		GuideVoyageActivity front = run.next(GuideVoyageActivity.class);

		// the day before the flight
		alarms.getNextScheduledAlarm().operation.send();
		// A one-element array lets the lambda hand back the fragment it found; String.valueOf
		// turns a missing tag into "null" instead of failing.
		DialogFragment[] offer = new DialogFragment[1];
		AppRun.waitFor(() -> (offer[0] = (DialogFragment) front.getSupportFragmentManager().getFragments().stream()
				.filter(f -> String.valueOf(f.getTag()).startsWith("dialog123125_")).findFirst().orElse(null)) != null);
		View dialog = offer[0].getDialog().getWindow().getDecorView();
		AppRun.layOut(dialog);
		assertTrue(AppRun.texts(dialog), AppRun.texts(dialog).contains("Online check in is now available British Airways"));
		AppRun.tap(dialog, "Open");
		Intent browser = shadowOf(run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://airline.example/check-in", browser.getDataString());
		// The default true makes a missing key fail; only a stored false passes.
		assertFalse(AppPreferences.getInstance(run.app).getBoolean("has_message_nis", true));
	}
}
