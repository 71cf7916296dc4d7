/*
 * Later-button handler of UpdateDialog that only dismisses the dialog, which leaves the time
 * stored in onCreate in place.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

final class UpdateLaterListener implements DialogInterface.OnClickListener {
    final UpdateDialog owner;

    UpdateLaterListener(UpdateDialog updateDialog) {
        this.owner=updateDialog;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.dismiss();
    }
}
