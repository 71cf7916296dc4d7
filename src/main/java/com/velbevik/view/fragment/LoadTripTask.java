/*
 * Saves the day chosen in the date strip as the trip's selected day, off the main thread. It
 * copies the calendar fragment's selected day number into the shared DayPlan and passes it, with
 * the plan's day number and end index, to the trip manager. It does nothing while no trip is
 * loaded. A calendar fragment that can't be found by its tag ends in a logged exception rather
 * than a save.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.util.AppUtils;
import com.velbevik.view.component.calendar.TripDateFragment;

final class LoadTripTask extends AsyncTask<Void, Void, Void> {
    final TripPagerFragment owner;

    LoadTripTask(final TripPagerFragment owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        try {
            if (owner.trip != null) {
                if (owner.calendarFragment == null) {
                    owner.calendarFragment = (TripDateFragment) owner.getChildFragmentManager().findFragmentByTag(TripDateFragment.class.toString());
                }
                owner.trip.selectedDay = owner.calendarFragment.getSelectedDayNumber();
                owner.getTripManager().updateCurrentDayNumber(owner.trip.selectedDay, owner.trip.dayNumber, owner.trip.endIndex);
            }
        } catch (final Exception e) {
            AppUtils.logException(e, false);
        }

        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
