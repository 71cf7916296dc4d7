/*
 * Opens the date picker for the note editor. It is seeded with the entry's time in milliseconds,
 * or -1 when the entry has no date. The activity implements DateSelectListener to take the choice.
 */
package com.velbevik.view.journal;

import android.view.View;

import com.velbevik.GuideNavigator;

import java.util.Date;

final class DateClickListener
implements View.OnClickListener {
    final GuideTripJournalEditNoteOnlyActivity activity;

    DateClickListener(GuideTripJournalEditNoteOnlyActivity guideTripJournalEditNoteOnlyActivity) {
        this.activity = guideTripJournalEditNoteOnlyActivity;
    }

    @Override
    public final void onClick(View view) {
        Date date = this.activity.journal.getDate();
        GuideNavigator.getInstance();
        GuideNavigator.showDatePicker(this.activity.getSupportFragmentManager(), false, date != null ? date.getTime() : -1L, false);
    }
}
