/*
 * Cancel-button handler for the share dialog; it calls onLocationCheckRequired, which finishes
 * with RESULT_OK, the same result as every other way out.
 */
package com.velbevik.view.journal;

import android.view.View;

final class CloseClickListener
implements View.OnClickListener {
    final GuideTripJournalShareJournalLinkDialogActivity activity;

    CloseClickListener(GuideTripJournalShareJournalLinkDialogActivity guideTripJournalShareJournalLinkDialogActivity) {
        this.activity = guideTripJournalShareJournalLinkDialogActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onLocationCheckRequired();
    }
}
