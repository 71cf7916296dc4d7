/*
 * Looks up the current trip off the UI thread and turns it into a route code. Back on the UI
 * thread, that code opens the trip, the MyTripActivity screen, or the suggested itinerary.
 * checkTrip runs in doInBackground and its Integer (or null) is passed to onPostExecute, which
 * switches on it. A failed query yields null, and nothing is opened.
 */
package com.velbevik;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.DayPlan;
import com.velbevik.util.AppUtils;
import com.velbevik.view.MyTripActivity;

final class TripRouteTask extends AsyncTask {

    final GuideNavigator navigator;

    final FragmentActivity activity;

    final boolean closeCurrent;

    final AttractionDao dao;

    TripRouteTask(GuideNavigator navigator, FragmentActivity activity, AttractionDao dao) {
        this.navigator = navigator;
        this.activity = activity;
        // Always true, so every screen opened from here asks the navigator to close the current
        // one.
        closeCurrent = true;
        this.dao = dao;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return checkTrip();
    }

    @Override
    protected final void onPostExecute(Object value) {
        Integer result = (Integer) value;
        super.onPostExecute(result);
        // A null result (failed lookup) or a finishing activity leaves the UI untouched.
        if ((result != null) && (this.activity != null)
                        && (!this.activity.isFinishing())) {
            // Code 0 reopens the trip, 1 starts MyTripActivity, 2 shows the suggested itinerary;
            // any other value is ignored.
            switch (result.intValue()) {
                case 0:
                    this.navigator.openTrip((Context) this.activity,
                                                   this.closeCurrent);
                    break;
                case 1:
                    this.navigator.startActivity(this.activity, MyTripActivity.class,
                                         this.closeCurrent);
                    break;
                case 2:
                    this.navigator.openSuggestedItinerary(this.activity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns 0 only when the plan is both dirty and deleted, and 2 in every other case; for
     * example isDirty=true and isDeleted=false gives 2. A query exception, including a null plan,
     * is logged and returns null.
     */
    private Integer checkTrip() {
        Integer i = null;
        try {
            DayPlan dayPlan = this.dao.queryTrip(false, false, false);
            if ((!dayPlan.isDirty) ||
            (!dayPlan.isDeleted)) {
                i = Integer.valueOf(2);
            } else {
                i = Integer.valueOf(0);
            }
        } catch (Exception e) {

            AppUtils.logException(e, false);
        }

        return i;
    }

}
