/*
 * Last step of the voyage chain. It shows a download waiting dialog, then reloads the voyage data
 * with a new AttractionDao in the background. The dao's publicity flags then pick the next screen.
 */
package com.velbevik.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.waiting.WaitingDialog;

final class DownloadProgressTask extends AsyncTask<Void, Void, Boolean[]> {

    final AbstractMtripActivity activity;
    final String tripKey;
    final int voyageId;

    DownloadProgressTask(AbstractMtripActivity activity, String trip, int voyageId) {
        this.activity = activity;
        this.tripKey = trip;
        this.voyageId = voyageId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        WaitingDialog.show(activity.getSupportFragmentManager(), WaitingDialog.DOWNLOAD);
    }

    @Override
    protected Boolean[] doInBackground(Void... args) {
        try {
            AttractionDao dao = new AttractionDao(activity.getApplicationContext(), tripKey);
            if (ActivityHelper.saveVoyageData(activity, voyageId, dao))
                return dao.getPublicityFlags();
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        // Used when saveVoyageData fails or anything throws, so onPostExecute then opens the
        // guide.
        return new Boolean[] {false, false};
    }

    @Override
    protected void onPostExecute(Boolean[] flagList) {
        super.onPostExecute(flagList);
        // Returns before hiding the waiting dialog when the activity is finishing.
        if (activity.isFinishing())
            return;
        WaitingDialog.hide(activity.getSupportFragmentManager());

        // A true first flag opens ads. Otherwise a false second flag opens the guide and a true
        // one the trip list, so {false, true} opens the trip list.
        if (flagList[0]) {
            GuideNavigator.getInstance().openAds(activity);
        } else if (!flagList[1]) {
            GuideNavigator.getInstance().openGuide((Context) activity);
        } else {
            GuideNavigator.getInstance().openTripList(activity, true);
        }
    }
}
