/*
 * Checks on a background thread whether the database holds any accommodation rows for id 900000,
 * then on the UI thread either opens the dialog from GuideNavigator.showAbDialog when rows exist
 * or falls back to the fragment's loadPlaceDialog. The answer passes from doInBackground to
 * onPostExecute as a Boolean, and the outer fragment supplies the database, activity and child
 * fragment manager.
 */
package com.velbevik.view.fragment.trip;

import android.database.Cursor;
import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

final class CheckAccommodationTask extends AsyncTask {
    final TripPagerFragment outer;

    CheckAccommodationTask(TripPagerFragment outer) {
        this.outer = outer;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return hasAccommodation();
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean result = (Boolean) object;
        super.onPostExecute(result);

        // Once the fragment is released nothing is shown, so no dialog is attached to a torn-down
        // fragment.
        if (result != null && !outer.isReleased()) {
            if (result) {
                GuideNavigator.showAbDialog((AbstractMtripActivity) outer.getActivity(), 900000, outer.getChildFragmentManager());
            } else {
                outer.loadPlaceDialog();
            }
        }
    }

    private Boolean hasAccommodation() {
        Cursor cursor = null;
        try {
            cursor = outer.getDatabase().queryAccommodations(900000);
            // A null cursor counts as no accommodation; the finally block still closes the cursor
            // after this return.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
