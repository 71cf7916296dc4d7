/*
 * Reads the trip range from the database off the UI thread and then opens the selection dialog for
 * id 900000. When the lookup yields exactly two values, the second one is passed to the dialog.
 * When the lookup logs an error and returns null, or returns any other length, the fixed value 102
 * is passed instead, so the dialog opens in every case.
 */
package com.velbevik.view.fragment.trip;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class FetchPlaceIdsTask extends AsyncTask<Void, Void, Integer[]> {
    final TripPagerFragment outer;

    FetchPlaceIdsTask(TripPagerFragment outer) {
        this.outer = outer;
    }

    @Override
    protected final Integer[] doInBackground(Void... params) {
        return fetchPlaceIds();
    }

    @Override
    protected final void onPostExecute(Integer[] result) {
        super.onPostExecute(result);

        if (result != null && result.length == 2) {
            GuideNavigator.getInstance().showSelectionDialog(-1,
                    result[1], 900000, R.string.Private_Place, outer.getChildFragmentManager());
        } else {
            GuideNavigator.getInstance().showSelectionDialog(-1,
                    102, 900000, R.string.Private_Place, outer.getChildFragmentManager());
        }
    }

    private Integer[] fetchPlaceIds() {
        try {
            return outer.getDatabase().getTripRange();
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return null;
        }
    }
}
