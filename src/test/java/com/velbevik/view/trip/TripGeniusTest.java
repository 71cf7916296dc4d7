package com.velbevik.view.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import com.velbevik.AppRun;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.TripDaysTest;
import com.velbevik.enums.Category;
import com.reor_global.barbados.guide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 10: the genius, opened from the trip made at the home, builds an itinerary for the trip's
 * days, which the trip screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class TripGeniusTest {

	@Test
	public void geniusFillsTheTripDays() throws Exception {
		AppRun run = new AppRun();
		TripActivity trip = TripDaysTest.makeTrip(run);
		AppRun.tap(TripDaysTest.shown(trip, "Main menu"), "Main menu");
		AppRun.tap(TripDaysTest.root(trip), "Genius");
		TripGeniusActivity genius = run.next(TripGeniusActivity.class);
		// the screen shows the trip's dates, which it loads, before the genius is launched for them
		TextView departure = (TextView) genius.findViewById(R.id.departureDateTV);
		AppRun.waitFor(() -> departure.getText().length() > 0);
		AppRun.tap(TripDaysTest.root(genius), "Launch");
		AppRun.waitFor(genius::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(genius).getResultCode());
		shadowOf(trip).receiveResult(genius.getIntent(), Activity.RESULT_OK, shadowOf(genius).getResultIntent());

		// each of the three days holds places from the guide; the first day's show on the screen
		AttractionDao dao = trip.getDatabase();
		for (int day = 1; day <= 3; day++) {
			Cursor visits = dao.queryVisitsByDay(day, Category.MORNING.value, Category.AFTERNOON.value);
			try {
				assertTrue("day " + day, visits.getCount() > 0);
			} finally {
				visits.close();
			}
		}
		String name = null;
		for (int period = Category.MORNING.value; name == null && period <= Category.AFTERNOON.value; period++) {
			Cursor places = dao.getDayAttractions(1, period);
			name = places.moveToFirst() ? places.getString(places.getColumnIndex("ZA_ZNAME")) : null;
			places.close();
		}
		TripDaysTest.shown(trip, name);
	}
}
