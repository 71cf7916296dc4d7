/*
 * Saves an image Uri as a new journal entry off the main thread, then opens it. onPreExecute sends
 * handler message 93 to the activity. doInBackground builds a new MapMarker with a fresh local PNG
 * name and the last known location, then saves it through the trip data manager. onPostExecute
 * reloads the list and sends progress message 93. It then opens the entry's group, or falls back
 * to the default view.
 */
package com.velbevik.view.journal;

import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

import com.velbevik.location.LocationProvider;
import com.velbevik.model.MapMarker;
import com.velbevik.util.AppUtils2;

final class CreateJournalTask
extends AsyncTask<Void, Void, MapMarker> {
    final GuideTripJournalMainActivity activity;
    final Uri uri;

    CreateJournalTask(GuideTripJournalMainActivity guideTripJournalMainActivity, Uri uri) {
        this.activity = guideTripJournalMainActivity;
        this.uri = uri;
    }

    @Override
    protected final MapMarker doInBackground(Void ... params) {
        return this.createJournal();
    }

    @Override
    protected final void onPostExecute(MapMarker mapMarker) {
        // Nothing is touched once the activity is finishing, so a late result does not drive a
        // screen that is closing.
        if (!this.activity.isFinishing()) {
            if (this.activity.journalFragment != null) {
                this.activity.journalFragment.reloadLoader();
            }
            this.activity.sendProgressMessage(93);
            if (mapMarker != null) {
                this.activity.openJournal(mapMarker.groupId);
            } else {
                // On failure the default view opens only when there is no list fragment; with a
                // fragment, the reloaded list stays in place.
                if (this.activity.journalFragment != null || this.activity.isFinishing()) return;
                this.activity.openDefaultView();
            }
        }
    }

    private MapMarker createJournal() {
        MapMarker journal;
        try {
            Thread.sleep(1500L);
            journal = new MapMarker(1);
            journal.source = AppUtils2.newLocalPngName();
            Location location = LocationProvider.getInstance().getLastLocation();
            // Without a last known location this step sets no coordinates.
            if (location != null) {
                journal.setLatitude(location.getLatitude());
                journal.setLongitude(location.getLongitude());
            }
            this.activity.getTripDataManager().saveEntryFromUri(journal, this.uri, this.activity.getApplicationContext(), this.activity, this.activity.getDatabase());
        }
        catch (Exception e) {
            // Any exception, from the sleep or from the save, becomes a null result, which
            // onPostExecute treats as failure.
            journal = null;
        }
        return journal;
    }

    @Override
    protected final void onPreExecute() {
        if (!this.activity.isFinishing()) {
            this.activity.sendHandlerMessage(93);
        }
    }
}
