/*
 * Shows a title-less upgrade prompt built from a layout rather than an AlertDialog, with a message
 * and a single button. It uses the "loading" tag, the same one WaitingDialogFragment uses, so each
 * clears the tag the other shows under. Tapping the button reports code 2222 with no payload to
 * onPageSelected of the parent fragment or the activity, then dismisses.
 */
package com.velbevik.view.fragment.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

public final class UpgradeDialogFragment extends LoadingDialog {


    public static UpgradeDialogFragment showUpgradeDialog(@NonNull final FragmentManager fm, String btnPositive, String messageText) {
        removeFragmentByTag(fm, "loading");

        final UpgradeDialogFragment loadingDialog
                = new UpgradeDialogFragment();

        // setStyle has to come before show, because the style is applied when the dialog is
        // created; STYLE_NO_TITLE removes the window title.
        loadingDialog.setStyle(STYLE_NO_TITLE, 0);

        final Bundle arguments = new Bundle();
        arguments.putInt("facebook-session", 2222);
        arguments.putString("KEY_BTN_POSITIVE", btnPositive);
        arguments.putString("KY_TEXT", messageText);

        loadingDialog.setArguments(arguments);

        loadingDialog.show(fm, "loading");

        return loadingDialog;
    }


    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.my_trip_activity_popup_preview, container);

        final TextView upgradeTV = (TextView) view.findViewById(R.id.upgradeTV);
        upgradeTV.setText(getArguments().getString("KY_TEXT"));

        final TextView upgradeBtn = (TextView) view.findViewById(R.id.upgradeBtn);
        upgradeBtn.setText(getArguments().getString("KEY_BTN_POSITIVE"));

        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Unlike AlertDialogFragment's positive button, this button calls onPageSelected,
                // the method that AlertDialogFragment's negative button uses.
                if(getParentFragment() instanceof PageActionListener) {
                    ((PageActionListener)getParentFragment()).onPageSelected(getArguments().getInt("facebook-session"), null);

                } else if(getActivity() instanceof PageActionListener) {
                    ((PageActionListener)getActivity()).onPageSelected(getArguments().getInt("facebook-session"), null);
                }
                dismiss();
            }
        });

        return view;
    }
}
