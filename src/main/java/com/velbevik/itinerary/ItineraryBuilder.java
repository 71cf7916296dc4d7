/*
 * Builds one Itinerary per trip day inside its constructor. For each day it queries that day's
 * morning and afternoon visits and turns every row into a Poi stop, deleting the visit as it goes.
 * It then optimizes and regroups the route and writes each grouped stop back with
 * addVisitToNextPeriod. The day range and the first and last days' time budget come from the
 * DayPlan's start and end times in GMT and from stored preferences. The static cancelled flag is
 * shared by all instances and reset when a build starts; it is checked between days, after the
 * query and between written stops, so another thread can stop a build partway.
 */
package com.velbevik.itinerary;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.enums.Category;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.DayPlan;
import com.velbevik.model.Itinerary;
import com.velbevik.model.Poi;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.AppPreferences;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public final class ItineraryBuilder {

	public static volatile boolean cancelled = false;

	public ItineraryBuilder(final Context context, final DayPlan dayPlan, final AttractionDao database, final a_2 startPoint) {
		cancelled = false;

		int dayNumber = 1;
		final int dayCount;
		final Calendar calendar;
		{
			final TimeZone tz = TimeZone.getTimeZone("GMT");
			final Calendar now = Calendar.getInstance(tz);
			final long timeNowMillis = now.getTime().getTime();

			// When secondsBetween(now, start) is positive and secondsBetween(now, end) is not, the
			// build starts at the current day: 2.4 days since the start gives (int) 3.4 = day 3,
			// so earlier days are skipped.
			if (AppUtils2.secondsBetween(timeNowMillis, dayPlan.getStartMillis()) > 0
					&& AppUtils2.secondsBetween(timeNowMillis, dayPlan.getEndMillis()) <= 0) {
				final double days = AppUtils2.daysBetween(dayPlan.getStartMillis(), timeNowMillis);
				dayNumber = (int) (1 + days);
			}
			// A stored value of 0 limits the run to the plan's selectedDay by making it both the
			// first and the last day, so the loop runs once.
			if (AppPreferences.getInt(context, "U_ORDER_RE_ORDER", 1) == 0) {
				new StringBuilder().append(dayPlan.selectedDay).append("_");
				AppUtils.doNothingJ();
				dayCount = dayPlan.selectedDay;
				dayNumber = dayPlan.selectedDay;
			} else {
				AppUtils.doNothingJ();
				dayCount = (int) dayPlan.getNumberOfDays();
			}
		}
		{
			calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		}
		{
			calendar.setTimeInMillis(dayPlan.getStartMillis());
		}
		boolean startsAtDawn = false;
		{
			final int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// Any start hour after midnight in GMT marks the first day as partial.
			if (hour > 0) {
				startsAtDawn = true;
				AppUtils.doNothingJ();
			}
		}
		boolean startsAtNight = true;
		{
			calendar.setTimeInMillis(dayPlan.getEndMillis());
		}
		{
			final int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// An end at exactly hour 0 means the last day is not treated as partial.
			if (hour == 0) {
				startsAtNight = false;
			}
		}

		// With the default intensity 1.0 this is 1000, so the per-day budget below is 1000 - 700 =
		// 300.
		final float intensityHours = AppPreferences.getFloat(context, "U_DO_INTENSITY", 1.0f) * 1000f;

		final double tripDurationSeconds_dummy = intensityHours - 700f;
		double tripDurationSeconds = tripDurationSeconds_dummy;

		final Category period0 = Category.MORNING;
		final int timePeriodMorning = period0.value;
		final Category period1 = Category.AFTERNOON;
		final int timePeriodAfternoon = period1.value;

		Cursor cursor;
		final Calendar itineraryDayCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		while (!cancelled) {
			if (dayNumber > dayCount) {
				break;
			}
			cursor = null;
			try {
				cursor = database.queryVisitsByDay(dayNumber, timePeriodMorning, timePeriodAfternoon);
				{
					// Reset to the start before adding days on each pass, because Calendar.add is
					// cumulative and would otherwise add up the offsets of earlier days.
					itineraryDayCalendar.setTimeInMillis(dayPlan.getStartDayNumber());
				}
				if (!cancelled) {

					Category timePeriod = Category.ALL;
					// Reset every day so that a halving on one day does not carry over to the
					// next.
					tripDurationSeconds = tripDurationSeconds_dummy;

					// && binds tighter than ||. Day 1 with a non-midnight start is halved and
					// limited to the afternoon, and the last day with a midnight end is halved and
					// limited to the morning; e.g. 300 becomes 150.
					if (dayNumber == 1 && startsAtDawn || dayNumber == dayPlan.getNumberOfDays() && !startsAtNight) {
						tripDurationSeconds /= 2;
						if (dayNumber == 1) {
							timePeriod = Category.AFTERNOON;
						} else {
							timePeriod = Category.MORNING;
						}
					}

					itineraryDayCalendar.add(Calendar.DATE, dayNumber - 1);
					final Itinerary itinerary = new Itinerary(startPoint, dayNumber, tripDurationSeconds, itineraryDayCalendar.getTime(), timePeriod);

					if (cursor != null) {
						final int columnIndexOfDay = cursor.getColumnIndex("ZVISIT_ZDAYNUMBER");
						final int columnIndexOfPeriod = cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
						final int columnIndexOfId = cursor.getColumnIndex("ZVISIT_ZATTRACTION");
						final int columnIndexOfLat = cursor.getColumnIndex("ZA_ZLATITUDE");
						final int columnIndexOfLng = cursor.getColumnIndex("ZA_ZLONGITUDE");
						final int columnIndexOfCategory = cursor.getColumnIndex("ZCATEGORY_ZNAME");
						final int columnIndexOfDuration = cursor.getColumnIndex("ZA_ZDURATION");

						while (cursor.moveToNext()) {
							final int id = cursor.getInt(columnIndexOfId);
							final Poi stop = new Poi(id);
							stop.setLatitude(cursor.getDouble(columnIndexOfLat));
							stop.setLongitude(cursor.getDouble(columnIndexOfLng));
							stop.region = cursor.getString(columnIndexOfCategory);
							stop.rating = cursor.getDouble(columnIndexOfDuration);
							stop.visitCount = cursor.getInt(columnIndexOfPeriod);

							itinerary.addStop(stop);
							// Each visit row is removed as soon as its stop is added, so rows read
							// before a failure are already gone when the catch skips the day.
							database.deleteVisit(id, cursor.getInt(columnIndexOfDay), cursor.getInt(columnIndexOfPeriod), true, false, dayPlan.dayNumber, false, null);
						}
						// The main trip timestamp is touched only when the query returned rows.
						if (cursor != null && cursor.getCount() > 0) {
							database.updateMainTripTimestamp();
						}
						if (!cancelled) {
							// When cancelled, these steps are skipped and the loop below exits at
							// its first check.
							itinerary.optimizeRoute();
							itinerary.optimizeRoute(); // perform twice?
							itinerary.regroup();
						}
						final Iterator<Map.Entry<Category, ArrayList<Poi>>> entries = itinerary.stopsByCategory.entrySet().iterator();
						while (entries.hasNext()) {
							if (cancelled) {
								break;
							}
							final Map.Entry<Category, ArrayList<Poi>> entry = entries.next();
							final ArrayList<Poi> value = entry.getValue();
							new StringBuilder().append(entry.getKey()).append(" = ").append(value.size()).append("_");
							AppUtils.doNothingJ();

							for (final Poi stop : value) {
								if (!cancelled) {
									// Each stop is written back for this itinerary's tripId under
									// its category's value.
									database.addVisitToNextPeriod(stop.dbId, itinerary.tripId, entry.getKey().value, dayPlan.dayNumber, null);
								} else {
									break;
								}
							}
						}
						// Runs once for every day with a non-null cursor, clearing the stored day
						// plan each time.
						AppPreferences.getInstance(context).setDayPlan(null);
					}
				}
				dayNumber++;

			} catch (final Exception e) {
				// errors are ignored
				dayNumber++;
			} finally {
				// The cursor is closed whether the day succeeded, failed or was cancelled; an
				// exception moves on to the next day rather than ending the build.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (!cancelled) {
			AppUtils.doNothingJ();
		}
	}
}
