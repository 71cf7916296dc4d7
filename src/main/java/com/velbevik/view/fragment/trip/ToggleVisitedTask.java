/*
 * Flips one place's visited flag on a background thread and records the trip host's current day
 * number with it. On the UI thread it shows the visited dialog only when the place has just become
 * visited, and it asks the trip host to refresh in every case. The background step returns true
 * only for a change to visited; unmarking and failures both yield false.
 */
package com.velbevik.view.fragment.trip;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.view.trip.PoiVisitedDialog;

final class ToggleVisitedTask extends AsyncTask {
    final TripPagerFragment outer;
    final int position;

    ToggleVisitedTask(TripPagerFragment outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return markVisited();
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean result = (Boolean) object;
        super.onPostExecute(result);

        boolean isVisited = result;

        if (isVisited) {
            GuideNavigator.getInstance();
            PoiVisitedDialog.showVisitedDialog(outer.getChildFragmentManager(), position);
        }

        outer.getTripHost().refresh();
    }

    private Boolean markVisited() {
        try {
            if (!outer.getDatabase().isVisited(position)) {
                outer.getDatabase().setVisited(true, position, outer.getTripHost().getTripState().dayNumber);
                return true;
            } else {
                outer.getDatabase().setVisited(false, position, outer.getTripHost().getTripState().dayNumber);
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

        return false;
    }
}
