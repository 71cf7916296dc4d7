/*
 * Writes the trip's selected day, together with its dayNumber and endIndex, through the owner's
 * data manager on a background thread.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.util.AppUtils;

final class SaveDayTask extends AsyncTask<Void, Void, Void> {

    final ArcMenuTripPagerFragment owner;

    SaveDayTask(ArcMenuTripPagerFragment fragment) {
        super();
        owner = fragment;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return saveTripDay();
    }

    private Void saveTripDay() {
        try {
            // The owner's onDestroy nulls trip, so a save that runs after teardown writes nothing;
            // errors are logged rather than thrown.
            if (owner.trip != null) {
                owner.getDataManager().updateCurrentDayNumber(owner.trip.selectedDay, owner.trip.dayNumber, owner.trip.endIndex);
            }
        } catch (Exception exp) {
            AppUtils.logException(exp, false);
        }
        return null;
    }

}
