package com.velbevik.view.fragment.dialog;

import android.view.View;

final class OnlineCheckingDialog$1 implements View.OnClickListener {

    final OnlineCheckingDialog dialog;

    OnlineCheckingDialog$1(OnlineCheckingDialog owner) {
        dialog = owner;
    }

    @Override
    public final void onClick(View view) {
        // The back button only closes the dialog.
        dialog.dismiss();
    }
}
