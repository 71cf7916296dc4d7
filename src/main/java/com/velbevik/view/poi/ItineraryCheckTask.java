/*
 * Checks in the background whether the poi already has a visit in the day and period chosen
 * through PoiDetailFragment.onSelected. If it does, an OK dialog says so. Otherwise
 * AddToItineraryTask is started with this task as its parent, and it reads owner, day and period
 * from here. Both steps are skipped when the activity is gone by the time the check ends.
 */
package com.velbevik.view.poi;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.reor_global.barbados.guide.R;

final class ItineraryCheckTask extends AsyncTask <Void, Object, Boolean> {
    final PoiDetailFragment owner;
    /**
     * The chosen slot, passed as onSelected's slotId.
     */
    final int day;
    /**
     * The chosen period, passed as onSelected's duration.
     */
    final int period;

    ItineraryCheckTask(PoiDetailFragment owner, int day, int period) {
        this.owner = owner;
        this.day = day;
        this.period = period;
    }

    @Override
    protected  Boolean doInBackground (Void ... parm) {
        return checkAlreadyInTrip();
    }

    @Override
    protected void onPostExecute(Boolean alreadyInTrip) {
        super.onPostExecute(alreadyInTrip);
        if (!owner.isActivityGone()) {
            if(alreadyInTrip) {
                GuideNavigator.showOkDialog(
                        owner.getActivity(),
                        owner.getString(R.string.This_point_of_interest_is_already_in_the_trip_for_this_day_and_this_period));
            } else {
                // Passes this task so the add uses exactly the day, period and fragment that were
                // checked.
                new AddToItineraryTask(this).execute();
            }
        }
    }

    private Boolean checkAlreadyInTrip() {
        try {
            // The dao is asked only when poi.usedInTrip is set. A poi never marked as used counts
            // as not in the trip without a lookup.
            return owner.poi.usedInTrip && owner.getDao().visitExists(
                    owner.poi.dbId, day, period,
                    owner.getDao().getMainTrip().dayNumber);
        } catch (Exception e) {
            // Failures, such as a null main trip, count as not in the trip without logging, so the
            // add is still tried.
            return false;
        }
    }

}
