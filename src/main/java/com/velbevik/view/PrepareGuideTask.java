/*
 * Runs prepareGuide off the UI thread with a new AttractionDao for guideId; on true it resets the
 * session state and hands guide and voyage ids to updateVoyageAsync, which picks the next screen.
 * autoSyncEnabled stays true while the task runs.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;

final class PrepareGuideTask extends AsyncTask {
    final int unusedArg;
    final String guideId;
    final GuideVoyageActivity activity;
    final int voyageId;

    PrepareGuideTask(GuideVoyageActivity activity, int unusedArg, String guideId, int voyageId) {
        super();
        this.activity = activity;
        this.unusedArg = unusedArg;
        this.guideId = guideId;
        this.voyageId = voyageId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return prepare();
    }

    @Override
    protected void onPostExecute(Object o) {
        Boolean ready = (Boolean) o;
        super.onPostExecute(ready);
        if (!activity.isFinishing()) {
            activity.autoSyncEnabled = false;
            // A false or null result ends here with no message; prepare logs exceptions and turns
            // them into false.
            if (ready == null || !ready) {
                return;
            }
            activity.getApplicationContext();
            SessionUtils.setState(false, activity.getApplicationContext());
            activity.updateVoyageAsync(guideId, voyageId);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.autoSyncEnabled = true;
    }

    private Boolean prepare() {
        try {
            return activity.prepareGuide(voyageId, new AttractionDao(activity.getApplicationContext(), guideId));
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return false;
    }
}
