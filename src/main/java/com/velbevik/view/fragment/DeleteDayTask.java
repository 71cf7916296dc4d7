/*
 * Removes one trip day from the trip manager off the main thread, then shows the city-area dialog
 * on the owning fragment. An exception from the removal is discarded, so the dialog opens either
 * way.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.view.trip.CityAreaDialog;

final class DeleteDayTask extends AsyncTask<Void, Void, Void> {
    final TripPagerFragment owner;

    final int dayIndex;

    DeleteDayTask(final TripPagerFragment fragment, final int dayIndex) {
        owner = fragment;
        this.dayIndex = dayIndex;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        try {
            // dayIndex is the button value that TripPagerFragment.onItemSelected passes for item
            // 1042.
            owner.getTripManager().removeDayAt(dayIndex, owner.trip.dayNumber, owner.trip.endIndex);
        } catch (final Exception e) {
        }

        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
        GuideNavigator.getInstance();
        CityAreaDialog.show(owner.getChildFragmentManager());
    }
}
