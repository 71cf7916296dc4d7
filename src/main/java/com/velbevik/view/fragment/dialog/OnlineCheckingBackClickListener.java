/*
 * Dismisses the OnlineCheckingDialog given at construction whenever the view it is attached to is
 * clicked.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

final class OnlineCheckingBackClickListener implements View.OnClickListener {

    final OnlineCheckingDialog dialog;

    OnlineCheckingBackClickListener(OnlineCheckingDialog owner) {
        dialog = owner;
    }

    @Override
    public final void onClick(View view) {
        // The back button only closes the dialog.
        dialog.dismiss();
    }
}
