/*
 * Checks on a background thread whether the local database has unsynced changes, then opens the
 * voyage screen on the main thread. onPostExecute does not use the Boolean result, so navigation
 * happens either way.
 */
package com.velbevik.view.journal;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;

final class SyncDatabaseTask
extends AsyncTask<Void, Void, Boolean> {
    final GuideTripJournalTravelActivity activity;

    SyncDatabaseTask(GuideTripJournalTravelActivity guideTripJournalTravelActivity) {
        this.activity = guideTripJournalTravelActivity;
    }

    @Override
    protected final Boolean doInBackground(Void ... params) {
        return this.syncDatabase();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        GuideNavigator.getInstance().openVoyage(this.activity);
    }

    private Boolean syncDatabase() {
        Boolean hasUnsyncedChanges;
        try {
            hasUnsyncedChanges = this.activity.getLocalDatabase().hasUnsyncedChanges();
        }
        catch (Exception e) {
            AppUtils.logException(e, false);
            hasUnsyncedChanges = false;
        }
        return hasUnsyncedChanges;
    }
}
