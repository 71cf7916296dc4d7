/*
 * Handles the add-journal button on the main journal screen: it runs any pending refresh in the
 * activity's list fragment, sets "PREF_IS_NEW_JOURNAL" to true so the next journal counts as new,
 * then opens the journal dialog.
 */
package com.velbevik.view.journal;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppPreferences;

final class AddJournalClickListener
implements View.OnClickListener {
    final GuideTripJournalMainActivity activity;

    AddJournalClickListener(GuideTripJournalMainActivity guideTripJournalMainActivity) {
        this.activity = guideTripJournalMainActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.journalFragment.refreshIfPending();
        AppPreferences.getInstance(this.activity.getApplicationContext()).setBoolean("PREF_IS_NEW_JOURNAL", true);
        GuideNavigator.getInstance();
        GuideNavigator.showJournalDialog(this.activity);
    }
}
