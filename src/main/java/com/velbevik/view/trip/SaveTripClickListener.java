/*
 * Saves the trip settings form once the dates validate. It renames the main trip if the name
 * changed, stores day-aligned start and end times, refreshes accommodation days and trims visits
 * to the new length, then reloads data.
 */
package com.velbevik.view.trip;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.DayPlan;
import com.velbevik.util.AppUtils2;

import java.util.Calendar;

final class SaveTripClickListener implements View.OnClickListener {
    final TripSettingActivity activity;

    SaveTripClickListener(TripSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if(this.activity.validateDates()) {
            AttractionDao dao = this.activity.getDatabase();
            DayPlan trip = dao.getMainTrip();
            String name = this.activity.tripNameEdit.getText().toString();
            String currentName = trip.title;
            // Case-only edits are ignored; the timestamp is bumped only when the rename succeeds.
            if(!name.equalsIgnoreCase(currentName)) {
                trip.title = name;
                if(dao.updateTripName(name, trip.dayNumber, trip.endIndex)) {
                    dao.updateMainTripTimestamp();
                }
            }

            long start = this.activity.getStartMillis();
            long end = this.activity.getEndMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(AppUtils2.truncateToDay(start));
            // The start is stored first; the end goes through the same truncate-to-day and shift
            // steps, and deleteVisitsAfter below reads both back from the trip.
            trip.setStartMillis(AppUtils2.shiftToTimezone(calendar.getTimeInMillis(), false));
            calendar.setTime(AppUtils2.truncateToDay(end));
            trip.isShared = true;
            trip.isDirty = true;
            trip.setEndMillis(AppUtils2.shiftToTimezone(calendar.getTimeInMillis(), false));
            trip.createdAt = System.currentTimeMillis();
            dao.saveTrip(trip, true);
            int accommodationId = dao.getCurrentAccommodationId();
            if(accommodationId > 0) {
                dao.updateDays(accommodationId, null);
            }

            // Example: if daysBetween gives 3.0 for the stored dates, 4.0 is passed as the cutoff
            // for this trip's day number.
            dao.deleteVisitsAfter(AppUtils2.daysBetween(trip.getStartMillis(), trip.getEndMillis()) + 1.0D, trip.dayNumber);
            GuideNavigator.getInstance().loadDataAsync(this.activity, dao);
        }

    }
}
