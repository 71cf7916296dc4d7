/*
 * Looks up the main voyage id in the local database off the UI thread, then either loads that
 * voyage or opens the login screen with request code 44. A lookup failure yields null, which
 * onPostExecute treats like a missing id.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.util.AppUtils;

final class FetchVoyageIdTask extends AsyncTask<Void, Void, Integer[]> {
    
    final GuideLoadVoyageActivity activity;
    
    FetchVoyageIdTask(final GuideLoadVoyageActivity activity) {
        this.activity = activity;
    }

    private Integer[] fetchVoyageId() {
        Integer[] ids = null;
        
        try {
            // The id is the first element; an exception leaves ids null.
            ids = new Integer[]{activity.getLocalDatabase().getMainVoyageId(), 0};
        }
        catch (final Exception e) {
            AppUtils.logException(e, false);
        }

        return ids;
    }

    @Override
    protected Integer[] doInBackground(final Void... dataSet) {
    	return fetchVoyageId();
    }

    @Override
    protected void onPostExecute(final Integer[] ids) {
        super.onPostExecute(ids);

        try {
            if (!activity.isFinishing()) {
                // Only a positive id loads a voyage: null, 0 or a negative id opens login instead.
                if ((ids != null) && (ids[0] > 0)) {
                    ActivityHelper.loadVoyage(ids[0], activity);
                } else {
                    GuideNavigator.getInstance().openLogin(activity, 44);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
            GuideNavigator.getInstance().openLogin(activity, 44);
        }

    }
}
