/*
 * Checks off the UI thread whether the database holds an accommodation. Back on the UI thread it
 * either opens the accommodation selection dialog or launches the Genius accommodation flow.
 * TripGeniusActivity starts it when item 900000 or 12111111 is picked in dialog 1040.
 */
package com.velbevik.view.trip;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.AccommodationType;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.PdfLauncher;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class AccommodationCheckTask extends AsyncTask {
    final TripGeniusActivity activity;

    AccommodationCheckTask(TripGeniusActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.checkAvailability();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean available = (Boolean)result;
        super.onPostExecute(available);
        // Skipped once the activity is finishing, so nothing is shown over a closing screen.
        if(!this.activity.isFinishing()) {
            if(!available.booleanValue()) {
                GuideNavigator.getInstance();
                GuideNavigator.showSelectionDialog(-1, 102, 900000, R.string.Private_Place, this.activity.getSupportFragmentManager());
            } else {
                PdfLauncher.launch(900000, this.activity, true, AccommodationType.ACCOMODATION_GENIUS);
            }
        }

    }

    private Boolean checkAvailability() {
        try {
            AttractionDao dao = this.activity.getDatabase();
            return dao.hasAccommodation();
        } catch (Exception e) {
            // Any database exception is logged and reported as false, which leads to the selection
            // dialog.
            AppUtils.logException(e, false);
            return Boolean.valueOf(false);
        }
    }
}
