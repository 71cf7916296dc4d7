/*
 * Handles a tap on the share dialog's outer content view. Like the cancel button, it calls
 * onLocationCheckRequired, so the activity finishes with RESULT_OK.
 */
package com.velbevik.view.journal;

import android.view.View;

final class DismissClickListener
implements View.OnClickListener {
    final GuideTripJournalShareJournalLinkDialogActivity activity;

    DismissClickListener(GuideTripJournalShareJournalLinkDialogActivity guideTripJournalShareJournalLinkDialogActivity) {
        this.activity = guideTripJournalShareJournalLinkDialogActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onLocationCheckRequired();
    }
}
