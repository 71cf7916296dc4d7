/*
 * Sets the current voyage in the local database off the main thread, then opens the voyage screen
 * unless the activity is finishing.
 */
package com.velbevik.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

final class VoyageLoadTask extends AsyncTask<Void, Void, Boolean> {

    final int voyageId;
    final AbstractMtripActivity activity;

    VoyageLoadTask(int voyageId, AbstractMtripActivity activity) {
        this.voyageId = voyageId;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            activity.getLocalDatabase().setCurrentVoyage(voyageId);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean start) {
        // The background result is not checked, so the voyage screen opens even when
        // setCurrentVoyage threw and was logged.
        if (!activity.isFinishing()) {
            GuideNavigator.getInstance().openVoyage((Context) activity);
        }
    }
}
