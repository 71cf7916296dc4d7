/*
 * Email share button handler: it first calls checkStatus with the Journal, Share and Email labels,
 * then passes the activity, its trip data manager and its database to
 * ItinerarySharer.shareJournal.
 */
package com.velbevik.view.journal;

import android.view.View;

import com.velbevik.data.share.ItinerarySharer;

final class ShareEmailClickListener
implements View.OnClickListener {
    final GuideTripJournalShareJournalLinkDialogActivity activity;

    ShareEmailClickListener(GuideTripJournalShareJournalLinkDialogActivity guideTripJournalShareJournalLinkDialogActivity) {
        this.activity = guideTripJournalShareJournalLinkDialogActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.checkStatus("Journal", "Share", "Email");
        ItinerarySharer.shareJournal(this.activity, this.activity.getTripDataManager(), this.activity.getDatabase());
    }
}
