/*
 * Adds the fragment's point of interest to the main trip in the background, once
 * ItineraryCheckTask has found no visit for the chosen day and period. It reads the fragment, the
 * poi and the dao through parent.owner, and the slot through parent.day and parent.period. On
 * success it sets poi.usedInTrip. Back on the UI thread it shows a toast and calls
 * onPageAction(4223), so the fragment re-reads its in-trip state.
 */
package com.velbevik.view.poi;

import android.os.AsyncTask;

import com.velbevik.model.DayPlan;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.ItemAccessChecker;
import com.reor_global.barbados.guide.R;

final class AddToItineraryTask extends AsyncTask<Void, Object, Boolean> {
    /**
     * Supplies the chosen day and period and, through its owner field, the fragment, poi and dao
     * this task works on.
     */
    final ItineraryCheckTask parent;

    AddToItineraryTask(ItineraryCheckTask parent) {
        this.parent = parent;
    }

    @Override
    protected Boolean doInBackground(Void ... parm) {
        return addToItinerary();
    }

    @Override
    protected void onPostExecute(Boolean visit) {
        // The activity may have been destroyed while the background work ran. Touching its views
        // then would fail, so the result is dropped.
        if (!parent.owner.isActivityGone()) {
            if(visit) {
                MtripUtils.showStartToastResource(parent.owner.getActivity(),R.string.Added_to_your_itinerary);
                // PoiDetailFragment.onPageAction maps 4223 to refreshInTripState, which starts
                // PoiVisibilityTask while the toggle still exists.
                parent.owner.onPageAction(4223, "");
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private Boolean addToItinerary() {
        try {
            DayPlan plan = parent.owner.getDao().getMainTrip();
            // Accommodation path: when the poi is the current accommodation, or the dao treats the
            // period as an accommodation slot, updateDays is called with no ItemAccessChecker
            // instead of adding a visit to one period.
            if (parent.owner.poi.dbId == parent.owner.getDao().getCurrentAccommodationId()
                    || parent.owner.getDao().isAccommodation(parent.period)) {
                if (parent.owner.getDao().updateDays(parent.owner.poi.dbId, (ItemAccessChecker) null)) {
                    parent.owner.poi.usedInTrip = true;
                    return true;
                }
            } else {
                // Otherwise the visit goes into the chosen day and period of the main trip's
                // dayNumber. The activity is passed as ItemAccessChecker only when it implements
                // that interface; otherwise null is passed.
                if (parent.owner.getDao().addVisitToNextPeriod(parent.owner.poi.dbId,
                        parent.day, parent.period, plan.dayNumber, parent.owner.getActivity() instanceof ItemAccessChecker ?
                                (ItemAccessChecker)parent.owner.getActivity() : null)) {
                    parent.owner.poi.usedInTrip = true;
                    // The stored day plan is cleared only after a successful per-period add; the
                    // accommodation branch leaves it as it is.
                    AppPreferences.getInstance(parent.owner.getContext()).setDayPlan((DayPlan) null);
                    return true;
                } else {
                    AppUtils.doNothingG();
                }
            }
        } catch (Exception e) {
            // Any failure, including a null main trip, is logged and falls through to false, so
            // onPostExecute shows nothing.
            AppUtils.logException(e, false);
        }
        return false;
    }
}
