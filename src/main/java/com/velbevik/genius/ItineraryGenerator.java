package com.velbevik.genius;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.enums.Category;
import com.velbevik.itinerary.ItineraryBuilder;
import com.velbevik.model.DayPlan;
import com.velbevik.util.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Trip Genius: sets the open trip to the chosen dates, fills its days with the guide's places,
 * then orders each day with ItineraryBuilder (which ItineraryBuilder.cancelled stops). Runs on the
 * caller's thread.
 */
public final class ItineraryGenerator {

	/**
	 * includeFavorites: 0 without the favourites, 1 with them, 2 only them.
	 */
	public ItineraryGenerator(Context context, AttractionDao dao, long startMillis, long endMillis, int includeFavorites) {
		DayPlan plan = dao.getDayPlan();
		plan.setStartMillis(startMillis);
		plan.setEndMillis(endMillis);
		dao.saveTrip(plan, true);
		// a trip written just now gets its key from the store
		plan = dao.getDayPlan();
		fillDays(context, dao, plan, includeFavorites);
		new ItineraryBuilder(context, plan, dao, null);
	}

	/**
	 * Each day takes the best places, rating weighed by their category's intensity (2.5 unless set,
	 * 0 leaves the category out), while their minutes fit the day's time: the same as
	 * ItineraryBuilder's, U_DO_INTENSITY x 1000 - 700 (300 by default).
	 */
	private static void fillDays(Context context, AttractionDao dao, DayPlan plan, int includeFavorites) {
		final double dayMinutes = AppPreferences.getFloat(context, "U_DO_INTENSITY", 1.0f) * 1000f - 700f;
		ArrayList<double[]> places = new ArrayList<double[]>();
		Cursor c = dao.queryGeniusCandidates(includeFavorites);
		try {
			while (c != null && c.moveToNext()) {
				double weight = c.getDouble(2) * AppPreferences.getFloat(context, "U_INTENSITY_" + c.getInt(3), 2.5f);
				if (weight > 0) {
					places.add(new double[] {c.getInt(0), c.getInt(1), weight});
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		Collections.sort(places, new Comparator<double[]>() {
			@Override
			public int compare(double[] a, double[] b) {
				return Double.compare(b[2], a[2]);
			}
		});
		int days = (int) plan.getNumberOfDays();
		for (int day = 1; day <= days && !ItineraryBuilder.cancelled; day++) {
			double left = dayMinutes;
			for (Iterator<double[]> it = places.iterator(); it.hasNext();) {
				double[] place = it.next();
				if (place[1] <= left) {
					left -= place[1];
					dao.addVisit((int) place[0], day, Category.MORNING.value, plan.dayNumber, null);
					it.remove();
				}
			}
		}
	}
}
