/*
 * Yes-button handler of UpdateDialog that hands the dialog's activity to ActivityHelper to check
 * the connection and start the update, then dismisses the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

import com.velbevik.storage.ActivityHelper;
import com.velbevik.view.AbstractMtripActivity;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final UpdateDialog owner;

    UpdateConfirmListener(UpdateDialog updateDialog) {
        this.owner=updateDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The cast throws unless the hosting activity is an AbstractMtripActivity.
        ActivityHelper.checkInternetAndUpdate((AbstractMtripActivity) owner.getActivity());
        owner.dismiss();
    }
}
