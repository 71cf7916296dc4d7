package com.velbevik.dao;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.model.DayPlan;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.SessionUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * My trip on the shipped guide: the places of each day and period, and the days themselves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TripDaysTest {

	private AttractionDao dao;
	private int trip;

	@Before
	public void unpackGuide() throws Exception {
		FreshStorage.reset();
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		dao = new AttractionDao(context, sku);
		DayPlan main = dao.queryTrip(true, true, true);
		trip = main.dayNumber;
	}

	@After
	public void close() {
		dao.release();
	}

	private ArrayList<Integer> places(int day, int period) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor c = dao.getDayAttractions(day, period);
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		return ids;
	}

	@Test
	public void placesFollowEachOtherInTheirDayAndPeriod() {
		assertTrue(dao.addToTrip(8, 1, 2, trip, null));
		assertTrue(dao.addToTrip(1, 1, 2, trip, null));
		assertTrue(dao.addToTrip(4, 1, 3, trip, null));
		assertEquals(Arrays.asList(8, 1), places(1, 2));
		assertEquals(Arrays.asList(4), places(1, 3));
		assertTrue(places(2, 2).isEmpty());
	}

	@Test
	public void deletingADayMovesTheLaterDaysBack() {
		dao.addToTrip(8, 1, 2, trip, null);
		dao.addToTrip(1, 2, 2, trip, null);
		dao.addToTrip(4, 3, 2, trip, null);
		dao.deleteDay(2);
		assertFalse(dao.isPlanned(1));
		assertEquals(Arrays.asList(8), places(1, 2));
		assertEquals(Arrays.asList(4), places(2, 2));
		assertTrue(places(3, 2).isEmpty());
	}
}
