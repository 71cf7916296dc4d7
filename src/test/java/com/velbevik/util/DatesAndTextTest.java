package com.velbevik.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The day counts of the voyage and trip screens, and the plain text made from HTML.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatesAndTextTest {

	private static long at(int year, int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, hour, minute);
		return cal.getTimeInMillis();
	}

	/** The "(+1)" of an arrival: calendar days between the starts of both days, with a sign. */
	@Test
	public void arrivalDayOffsetCountsCalendarDays() {
		TimeZone.setDefault(TimeZone.getTimeZone("America/Barbados"));
		long departure = at(2026, Calendar.MARCH, 10, 23, 0);
		long arrival = at(2026, Calendar.MARCH, 11, 1, 0);
		assertEquals(1, (int) AppUtils2.daysDifference(AppUtils2.truncateMillisToDay(departure),
				AppUtils2.truncateMillisToDay(arrival)));
		assertEquals(-1, (int) AppUtils2.daysDifference(AppUtils2.truncateMillisToDay(arrival),
				AppUtils2.truncateMillisToDay(departure)));
		assertEquals(0, (int) AppUtils2.daysDifference(AppUtils2.truncateMillisToDay(arrival),
				AppUtils2.truncateMillisToDay(arrival + 3600000L)));
	}

	/** A trip longer than 30 days is refused; the length does not depend on the order. */
	@Test
	public void tripLengthIsUnsignedWholeDays() {
		TimeZone.setDefault(TimeZone.getTimeZone("America/Barbados"));
		long start = at(2026, Calendar.JANUARY, 1, 9, 0);
		long end = at(2026, Calendar.FEBRUARY, 1, 9, 0);
		assertEquals(31.0, AppUtils2.daysBetween(start, end), 1e-9);
		assertEquals(31.0, AppUtils2.daysBetween(end, start), 1e-9);
		assertEquals(60L, AppUtils2.minutesBetween(start, start + 3600000L));
	}

	@Test
	public void htmlBecomesTextWithItsLines() {
		assertEquals("Hello world\nLine\ntwo",
				AppUtils2.stripHtml("<p>Hello  <b>world</b></p><p>Line<br>two</p>"));
	}
}
