/*
 * Dialog-style activity for sharing the journal by email or Facebook. onSetup wires the email,
 * Facebook and cancel buttons and the root content view to listener classes. The cancel and
 * outside-tap listeners both end in onLocationCheckRequired, which finishes with RESULT_OK.
 */
package com.velbevik.view.journal;

import android.location.Location;
import android.os.Bundle;
import android.view.ViewGroup;

import com.velbevik.view.AbstractFacebookActivity;
import com.reor_global.barbados.guide.R;

public class GuideTripJournalShareJournalLinkDialogActivity
extends AbstractFacebookActivity {
    @Override
    public final boolean shouldRegisterLocalReceiver() {
        return false;
    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location) {}

    @Override
    protected final void onSetup(Bundle bundle) {
        super.onSetup(bundle);
        this.setContentView(R.layout.guide_trip_journal_share_journal_link_dialog);
        this.findViewById(R.id.shareByMailBtn).setOnClickListener(new ShareEmailClickListener(this));
        this.findViewById(R.id.shareByFacebookBtn).setOnClickListener(new ShareFacebookClickListener(this));
        // Cancel takes the same close path as the outside tap, so the caller cannot tell the two
        // apart.
        this.findViewById(R.id.cancelBtn).setOnClickListener(new CloseClickListener(this));
        // Tapping outside the dialog content closes it
        ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0).setOnClickListener(new DismissClickListener(this));
    }

    @Override
    public final void onLocationCheckRequired() {
        // It is returned on every close, even when nothing was shared.
        this.setResult(RESULT_OK);
        this.finish();
    }
}
