package com.velbevik.view.journal;

import android.view.View;

/**
 * Shares the link of the trip journal on Facebook (request 311), logging in first when needed,
 * or queues the share while offline.
 */
final class ShareFacebookClickListener implements View.OnClickListener {
    final GuideTripJournalShareJournalLinkDialogActivity activity;

    ShareFacebookClickListener(GuideTripJournalShareJournalLinkDialogActivity guideTripJournalShareJournalLinkDialogActivity) {
        this.activity = guideTripJournalShareJournalLinkDialogActivity;
    }

    @Override
    public final void onClick(View view) {
        // Records the share event before handing off, as the email share does.
        this.activity.checkStatus("Journal", "Share", "Facebook");
        this.activity.shareOrQueue(311);
    }
}
