/*
 * Middle step of the voyage chain. It loads the voyage data with a new AttractionDao in the
 * background. On success it clears the pending-download flag and starts DownloadProgressTask,
 * which repeats saveVoyageData behind a waiting dialog.
 */
package com.velbevik.storage;

import android.os.AsyncTask;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;

final class VoyageImportTask extends AsyncTask<Void, Void, Boolean> {

    final AbstractMtripActivity activity;
    final int mapLayoutId;
    final String tripKey;
    final int voyageId;

    VoyageImportTask(AbstractMtripActivity activity, int mapLayoutId, String trip, int voyageId) {
        this.activity = activity;
        this.mapLayoutId = mapLayoutId;
        this.tripKey = trip;
        this.voyageId = voyageId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            return ActivityHelper.saveVoyageData(activity, voyageId,
                    new AttractionDao(activity.getApplicationContext(), tripKey));
        } catch (Exception e) {
            AppUtils.logException(e, false);
            // Both paths return a non-null Boolean, so the unboxing in onPostExecute never meets
            // null.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean imported) {
        super.onPostExecute(imported);
        // A failed import or a finishing activity ends the chain here, and nothing is shown to the
        // user.
        if (null == activity || activity.isFinishing())
            return;

        if (imported) {
            SessionUtils.setDownloadPending(false, activity.getApplicationContext());
            new DownloadProgressTask(activity, tripKey, voyageId).execute();
        }
    }
}
