/*
 * Hands the AlertDialog captured at construction to the owning fragment's applyButtonColors once
 * that dialog is shown.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

final class LoaderListShowListener implements DialogInterface.OnShowListener {

    /**
     * Used in onShow instead of the DialogInterface argument that onShow receives.
     */
    final AlertDialog dialog;
    final LoaderListDialogFragment fragment;

    LoaderListShowListener(LoaderListDialogFragment owner, AlertDialog alertDialog) {
        fragment = owner;
        dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Colors are applied on show, when the dialog's buttons exist.
        fragment.applyButtonColors(dialog);
    }
}
