/*
 * Sends a tap on the ancillary list to VoyageDetailDialog.goToPurchaseScreen, passing the dialog
 * given at construction; the tapped view is ignored.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

final class AncillaryListClickListener implements View.OnClickListener {

    final VoyageDetailDialog dialog;

    AncillaryListClickListener(VoyageDetailDialog owner) {
        dialog = owner;
    }

    @Override
    public final void onClick(View view) {
        // Delegates to the dialog's static purchase navigation.
        VoyageDetailDialog.goToPurchaseScreen(dialog);
    }
}
