/*
 * Variant of AlertDialogFragment whose dialog ignores taps outside it. Everything else, including
 * the button callbacks, comes from the parent's dialog construction.
 */
package com.velbevik.view.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

public final class NonCancelableAlertDialogFragment extends AlertDialogFragment {

    /**
     * The arguments and the tag of AlertDialogFragment.showDialog, for a dialog that stays up when
     * the user taps outside it.
     */
    public static void showNonCancelableDialog(@NonNull final FragmentManager fm, String btnNegative, String btnPositive, String title, int dialogType, String data, String tag) {
        removeFragmentByTag(fm, tag);

        final NonCancelableAlertDialogFragment dialog = new NonCancelableAlertDialogFragment();

        final Bundle arguments = new Bundle();
        arguments.putInt("facebook-session", dialogType);
        arguments.putString("KEY_BTN_NEGATIVE", btnNegative);
        arguments.putString("KEY_BTN_POSITIVE", btnPositive);
        arguments.putString("KY_DATA", data);
        arguments.putString("KY_TEXT", title);

        dialog.setArguments(arguments);

        dialog.show(fm, tag);
    }

    @SuppressLint("Override")
    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The parent builds the complete AlertDialog first, so only the touch-outside behavior is
        // changed here.
        final Dialog result = super.onCreateDialog(savedInstanceState);

        // Only outside touches are blocked. setCancelable is not called, so the back key can still
        // cancel the dialog.
        result.setCanceledOnTouchOutside(false);

        return result;
    }
}
