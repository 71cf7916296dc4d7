/*
 * Shows a waiting message in an AlertDialog whose title area is a custom layout and whose message
 * is centered. It reuses AlertDialogFragment's request code, payload arguments and button
 * dispatch, but overrides createAlertDialog. It is shown under the "loading" tag, which
 * UpgradeDialogFragment also uses.
 */
package com.velbevik.view.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

public final class WaitingDialogFragment extends AlertDialogFragment {


    public static void showWaitingDialog(@NonNull final FragmentManager fm, String btnPositive, String title, int dialog_type, String data) {
        removeFragmentByTag(fm, "loading");

        final WaitingDialogFragment loadingDialog = new WaitingDialogFragment();

        final Bundle arguments = new Bundle();
        arguments.putInt("facebook-session",
                dialog_type);
        // Only the positive text is stored, so when the dialog is shown through this method, the
        // negative check in createAlertDialog gets null from getString.
        arguments.putString("KEY_BTN_POSITIVE", btnPositive);
        arguments.putString("KY_DATA", data);
        arguments.putString("KY_TEXT", title);

        loadingDialog.setArguments(arguments);

        loadingDialog.show(fm, "loading");
    }

    @SuppressLint("Override")
    @NonNull
    @Override
    protected final AlertDialog createAlertDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                getActivity(), R.style.MtripAlertDialogStyle);

        getArguments().getString("title_key");
        final String negativeText = getArguments().getString("KEY_BTN_NEGATIVE");
        final String positiveText = getArguments().getString("KEY_BTN_POSITIVE");

        if (!AppUtils.isBlankString(positiveText)) {
            dialogBuilder.setPositiveButton(positiveText, new OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    // The parent fragment is asked first, then the activity, with the code from
                    // facebook-session and the payload from KY_DATA, both read from the arguments
                    // at tap time.
                    if (getParentFragment() instanceof PageActionListener) {
                        ((PageActionListener) getParentFragment()).onPageAction(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
                    } else if (getActivity() instanceof PageActionListener) {
                        ((PageActionListener) getActivity()).onPageAction(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
                    }

                    dismiss();
                }
            });
        }

        // Negative taps report through onPageSelected with the same code and payload.
        if (!AppUtils.isBlankString(negativeText)) {
            dialogBuilder.setNegativeButton(negativeText, new OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    if (getParentFragment() instanceof PageActionListener) {
                        ((PageActionListener) getParentFragment()).onPageSelected(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
                    } else if (getActivity() instanceof PageActionListener) {
                        ((PageActionListener) getActivity()).onPageSelected(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
                    }
                    dismiss();
                }
            });
        }

        // The popup_waiting layout takes the place of a text title, so title_key has no effect on
        // this dialog.
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.popup_waiting, null);
        dialogBuilder.setCustomTitle(dialogView);

        dialogBuilder.setMessage(getArguments().getString("KY_TEXT"));

        final AlertDialog dialog = dialogBuilder.create();

        // Runs once the dialog is showing, when both the buttons and the android.R.id.message view
        // have been set up. The message is centered only if that view is found and is a TextView.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                applyButtonColors(dialog);

                final View message = dialog.findViewById(android.R.id.message);
                if (null != message && message instanceof TextView) {
                    ((TextView) message).setGravity(Gravity.CENTER);
                }
            }
        });

        return dialog;
    }
}
