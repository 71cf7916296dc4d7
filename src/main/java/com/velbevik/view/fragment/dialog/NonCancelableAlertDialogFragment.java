package com.velbevik.view.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Dialog variant that ignores taps outside its window.
 */
public final class NonCancelableAlertDialogFragment extends AlertDialogFragment {


    @SuppressLint("Override")
    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog result = super.onCreateDialog(savedInstanceState);

        // setCancelable is not called, so the back key can still cancel.
        result.setCanceledOnTouchOutside(false);

        return result;
    }
}
