package com.velbevik.genius;

import android.content.Context;

import com.velbevik.dao.AttractionDao;
import com.velbevik.itinerary.ItineraryBuilder;
import com.velbevik.model.DayPlan;

/**
 * Trip Genius: sets the open trip to the chosen dates, then builds its itinerary with
 * ItineraryBuilder (which ItineraryBuilder.cancelled stops). Runs on the caller's thread.
 */
public final class ItineraryGenerator {

	/**
	 * includeFavorites (0 without the favourites, 1 with them, 2 only them) is taken but not used:
	 * ItineraryBuilder chooses the places itself.
	 */
	public ItineraryGenerator(Context context, AttractionDao dao, long startMillis, long endMillis, int includeFavorites) {
		DayPlan plan = dao.getDayPlan();
		plan.setStartMillis(startMillis);
		plan.setEndMillis(endMillis);
		dao.saveTrip(plan, true);
		new ItineraryBuilder(context, plan, dao, null);
	}
}
