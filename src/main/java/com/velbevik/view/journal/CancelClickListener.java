/*
 * Back-button handler for the note editor; it calls the activity's onLocationCheckRequired, which
 * there sets RESULT_CANCELED and finishes.
 */
package com.velbevik.view.journal;

import android.view.View;

final class CancelClickListener
implements View.OnClickListener {
    final GuideTripJournalEditNoteOnlyActivity activity;

    CancelClickListener(GuideTripJournalEditNoteOnlyActivity guideTripJournalEditNoteOnlyActivity) {
        this.activity = guideTripJournalEditNoteOnlyActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onLocationCheckRequired();
    }
}
