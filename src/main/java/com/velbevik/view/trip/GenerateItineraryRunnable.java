/*
 * Runs on a worker thread that the launch button starts: it reads the trip dates, favorites mode
 * and start location from TripGeniusActivity and builds the itinerary, then posts
 * onCalculatedRunnable to the UI thread.
 */
package com.velbevik.view.trip;

import android.content.Context;

import com.velbevik.dao.AttractionDao;
import com.velbevik.genius.ItineraryGenerator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;

final class GenerateItineraryRunnable implements Runnable {
    final TripGeniusActivity activity;

    GenerateItineraryRunnable(TripGeniusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            Context context = this.activity.getApplicationContext();
            AttractionDao dao = this.activity.getDatabase();
            long start = this.activity.dateFragment.getStartMillis();
            long end = this.activity.dateFragment.getEndMillis();
            int includeFavorites;
            // Only-favorites mode forces value 2; otherwise the stored switch value is used, 1 or
            // 0, with 1 as the default.
            if(this.activity.onlyFavorites) {
                includeFavorites = 2;
            } else {
                includeFavorites = AppPreferences.getInt(this.activity.getApplicationContext(), "U_DO_INCLUDE_FAVORITES", 1);
            }

            if(this.activity.startLocation != null) {
                new org.mapsforge.a.a.a_2(this.activity.startLocation);
            }

            new ItineraryGenerator(context, dao, start, end, includeFavorites);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

        // Posted after a failure too, so the wait dialog is handled either way.
        this.activity.runOnUiThread(this.activity.onCalculatedRunnable);
    }
}
