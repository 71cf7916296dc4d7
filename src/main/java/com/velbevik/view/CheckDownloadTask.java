/*
 * Runs the header-row tap check: the database lookup happens in doInBackground off the UI thread,
 * and onPostExecute then decides on the UI thread whether to hand the activity to
 * GuideNavigator.openLoadVoyage.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.reor_global.barbados.guide.R;

/**
 * Opens the download screen directly when hasDefaultLanguageArticles returns true, and otherwise
 * only when online. A lookup error counts as false.
 */
final class CheckDownloadTask extends AsyncTask {
    final GuideVoyageActivity activity;

    CheckDownloadTask(GuideVoyageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return check();
    }

    @Override
    protected void onPostExecute(Object o) {
        Boolean isMissingImg = (Boolean) o;
        super.onPostExecute(isMissingImg);
        // Because of the short-circuit OR, ensureInternetConnected is called, with the
        // not-connected message id, just when the lookup gave false. finishing is raised before
        // navigating so onPause skips saving the list position.
        if (isMissingImg || activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_downloading_your_guides)) {
            activity.finishing = true;
            GuideNavigator.getInstance().openLoadVoyage(activity, false);
        }
    }

    private Boolean check() {
        try {
            return activity.getLocalDatabase().hasDefaultLanguageArticles();
        } catch (Exception e) {
            return false;
        }
    }
}
