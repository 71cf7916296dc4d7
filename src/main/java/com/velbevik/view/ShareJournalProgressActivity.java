/*
 * Publishes the trip journal online behind a progress screen, using two queued background tasks.
 * Both tasks receive the same JSONObject: the first passes it to writeJournal, the second to
 * submitJournal. Each task reports success through its enabled flag, and when all tasks end the
 * publish status is recorded. The publisher is closed when the activity is destroyed.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;

import com.velbevik.model.BackgroundTask;
import com.velbevik.storage.AuthService;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import org.json.JSONObject;

public class ShareJournalProgressActivity extends AbstractMtripProgressActivity {
	AuthService journalPublisher;

    @Override
    public final void onLocationResult(int requestCode, int resultCode,
            Location location) {

    }

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        journalPublisher = new AuthService(getApplicationContext(), getDatabase(), getTripDataManager());
        final JSONObject hashtables = new JSONObject();
        // This activity is registered for both result and error callbacks before any task is
        // queued.
        journalPublisher.registerCallback(this);
        journalPublisher.registerErrorCallback(this);
        // No tasks are queued while the activity is finishing, so nothing is published in that
        // case.
        if (!isFinishing()) {
            addTask(new BackgroundTask("") {
                @Override
                public final void run() {
                    try {
                        journalPublisher.writeJournal(hashtables);
                        // The flag is true only when writeJournal returns without an exception. A
                        // failure is logged and marks the task false.
                        enabled = true;
                    } catch (Exception exc) {
                        enabled = false;
                        AppUtils.logException(exc, false);
                    }
                }
            });
            addTask(new BackgroundTask("") {
                @Override
                public final void run() {
                    // The second task's flag is whatever submitJournal returns for the shared
                    // object.
                    enabled = journalPublisher.submitJournal(hashtables, getApplicationContext()) ;
                }
            });
            startTasks();
        }
    }

    @Override
    public final CharSequence getMainTitle() {
        return getString(R.string.Creating_your_online_trip_journal);
    }

    @Override
    protected final void onAllTasksFinished() {
        checkStatus("Journal", "Publish", "");
        super.onAllTasksFinished();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The publisher is closed and released only if setup created it.
        if (journalPublisher != null) {
            journalPublisher.close();
            journalPublisher = null;
        }
    }
}
