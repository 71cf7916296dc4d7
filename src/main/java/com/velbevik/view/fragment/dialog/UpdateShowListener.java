/*
 * Show listener that applies UpdateDialog's button colours once the AlertDialog appears, using the
 * dialog captured at construction rather than the one passed to onShow.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

final class UpdateShowListener implements DialogInterface.OnShowListener {
    final UpdateDialog owner;
    final AlertDialog dialog;

    UpdateShowListener(UpdateDialog updateDialog, AlertDialog dialog) {
        this.owner=updateDialog;
        this.dialog=dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        owner.applyButtonColors(this.dialog);
    }
}
