/*
 * Builds and shows a styled AlertDialog inside a dialog fragment, set up entirely through its
 * arguments bundle. Each static show method clears the tag it will use and fills the bundle with
 * button texts, the message under "KY_TEXT", an optional title under "title_key", a request code
 * under "facebook-session" and a payload under "KY_DATA". It then shows the fragment. When the
 * dialog is created it reads those values back. A positive tap sends the code and payload to
 * onPageAction, and a negative tap sends them to onPageSelected, on the parent fragment or else
 * the activity. Subclasses change the dialog by overriding createAlertDialog.
 */
package com.velbevik.view.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

public class AlertDialogFragment extends LoadingDialog {

    /**
     * Makes the backgrounds of the positive, neutral and negative buttons transparent. When the
     * fragment still has a context, it also gives all three the same text color state list. The
     * buttons are looked up on the live dialog, which is why createAlertDialog calls this from its
     * show listener.
     */
    public final void applyButtonColors(@NonNull final AlertDialog alertDialog) {
        final Button positiveBtn = alertDialog
                .getButton(DialogInterface.BUTTON_POSITIVE);

        positiveBtn.setBackgroundColor(Color.TRANSPARENT);

        // The variable named negativeBtn holds BUTTON_NEUTRAL and otherBtn holds BUTTON_NEGATIVE;
        // all three buttons get the same background and colors, so the pairing does not change the
        // result.
        final Button negativeBtn = alertDialog
                .getButton(DialogInterface.BUTTON_NEUTRAL);

        negativeBtn.setBackgroundColor(Color.TRANSPARENT);

        final Button otherBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        otherBtn.setBackgroundColor(Color.TRANSPARENT);

        final Context context = getContext();
        // getContext() returns null once the fragment is detached. In that case the backgrounds
        // are still cleared, but the text colors stay as the dialog style sets them.
        if (context != null) {
            final ColorStateList colorStateList = AppUtils
                    .getColorStateList(context,
                            R.drawable._txt_icon_green_color);

            negativeBtn.setTextColor(colorStateList);
            otherBtn.setTextColor(colorStateList);
            positiveBtn.setTextColor(colorStateList);
        }
    }


    /**
     * Returning null gives the fragment no view of its own, so the dialog built in onCreateDialog
     * supplies all of the content.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        return null;
    }

    public static void showDeleteDialog(@NonNull final FragmentManager fm, String btnNegative, String btnPositive, String title, String data) {
        // Any dialog already under the shared tag is removed first, so repeated calls never stack
        // copies. The tag is Class.toString(), e.g. "class
        // com.velbevik.view.fragment.dialog.AlertDialogFragment".
        removeFragmentByTag(fm, AlertDialogFragment.class.toString());

        final AlertDialogFragment loadingDialog = new AlertDialogFragment();

        final Bundle arguments = new Bundle();
        // The message string's resource id doubles as the request code, so listeners receive that
        // id as the first argument. The title parameter is stored under KY_TEXT and therefore
        // appears as the dialog message, not as its title.
        arguments.putInt("facebook-session",
                R.string.Do_you_want_to_delete_this_visit_from_your_trip__);
        arguments.putString("KEY_BTN_NEGATIVE", btnNegative);
        arguments.putString("KEY_BTN_POSITIVE", btnPositive);
        arguments.putBoolean("KEY_BTN_AUTO_DISMISS", true);
        arguments.putString("KY_DATA", data);
        arguments.putString("KY_TEXT", title);

        loadingDialog.setArguments(arguments);

        loadingDialog.show(fm, AlertDialogFragment.class.toString());
    }

    /**
     * Removes the waiting dialog that GuideNavigator.showTextDialog shows under "loading", if any.
     */
    public static void dismissDialog(@NonNull final FragmentManager fm) {
        removeLoading(fm);
    }

    /**
     * Unlike showDialogWithData, which always uses the class-name tag, this method clears and
     * shows under a tag chosen by the caller. Dialogs shown under different tags are therefore
     * handled separately.
     */
    public static void showDialog(@NonNull final FragmentManager fm, String btnNegative, String btnPositive, String title, int dialog_type, String data, String tag) {
        removeFragmentByTag(fm, tag);

        final AlertDialogFragment loadingDialog = new AlertDialogFragment();

        final Bundle arguments = new Bundle();
        arguments.putInt("facebook-session",
                dialog_type);
        arguments.putString("KEY_BTN_NEGATIVE", btnNegative);
        arguments.putString("KEY_BTN_POSITIVE", btnPositive);
        arguments.putString("KY_DATA", data);
        // Here too the title parameter becomes the message. No title_key is stored, so
        // createAlertDialog reads null for the title.
        arguments.putString("KY_TEXT", title);

        loadingDialog.setArguments(arguments);

        loadingDialog.show(fm, tag);
    }

    public static void showDialogWithData(@NonNull final FragmentManager fm, String btnNegative, String btnPositive, String title, int dialog_type, String data) {
        removeFragmentByTag(fm, AlertDialogFragment.class.toString());

        final AlertDialogFragment loadingDialog = new AlertDialogFragment();

        final Bundle arguments = new Bundle();
        arguments.putInt("facebook-session",
                dialog_type);
        arguments.putString("KEY_BTN_NEGATIVE", btnNegative);
        arguments.putString("KEY_BTN_POSITIVE", btnPositive);
        arguments.putString("KY_DATA", data);
        arguments.putString("KY_TEXT", title);

        loadingDialog.setArguments(arguments);

        loadingDialog.show(fm, AlertDialogFragment.class.toString());
    }

    public static void showTitledDialog(@NonNull final FragmentManager fm,
                                        final String negativeTxt, final String positiveTxt,
                                        final String titleText, final String messageText,
                                        final int requestCode) {
        removeFragmentByTag(fm, AlertDialogFragment.class.toString());

        final AlertDialogFragment dialogFragment = new AlertDialogFragment();

        final Bundle arguments = new Bundle();

        arguments.putInt("facebook-session", requestCode);
        arguments.putString("KEY_BTN_NEGATIVE", negativeTxt);
        arguments.putString("KEY_BTN_POSITIVE", positiveTxt);
        // KY_DATA is stored as null explicitly, so both callbacks receive a null payload. This
        // method and showTitleTextDialog are the only ones that also store title_key.
        arguments.putString("KY_DATA", null);
        arguments.putString("KY_TEXT", messageText);
        arguments.putString("title_key", titleText);

        dialogFragment.setArguments(arguments);

        dialogFragment.show(fm, AlertDialogFragment.class.toString());
    }

    public static void showPositiveDialog(@NonNull final FragmentManager fm, String btnPositive, String messageText, String data, String tag) {
        removeFragmentByTag(fm, tag);

        final AlertDialogFragment loadingDialog = new AlertDialogFragment();

        final Bundle arguments = new Bundle();
        // The request code is fixed at 1 and only the positive text is stored, so a positive tap
        // calls onPageAction(1, data).
        arguments.putInt("facebook-session", 1);
        arguments.putString("KEY_BTN_POSITIVE", btnPositive);
        arguments.putString("KY_DATA", data);
        arguments.putString("KY_TEXT", messageText);

        loadingDialog.setArguments(arguments);

        loadingDialog.show(fm, tag);
    }

    public static void showTextDialog(@NonNull final FragmentManager fm, String btnPositive, String messageText, int requestCode) {
        removeFragmentByTag(fm, AlertDialogFragment.class.toString());

        final AlertDialogFragment loadingDialog = new AlertDialogFragment();

        final Bundle arguments = new Bundle();
        // No KY_DATA is stored, so Bundle.getString returns null and a positive tap calls
        // onPageAction(requestCode, null).
        arguments.putInt("facebook-session", requestCode);
        arguments.putString("KEY_BTN_POSITIVE", btnPositive);
        arguments.putString("KY_TEXT", messageText);

        loadingDialog.setArguments(arguments);

        loadingDialog.show(fm, AlertDialogFragment.class.toString());
    }

    public static void showTitleTextDialog(@NonNull final FragmentManager fm, String btnPositive, String messageText, String titleText) {
        removeFragmentByTag(fm, AlertDialogFragment.class.toString());

        final AlertDialogFragment loadingDialog = new AlertDialogFragment();

        final Bundle arguments = new Bundle();
        arguments.putInt("facebook-session", 1);
        arguments.putString("KEY_BTN_POSITIVE", btnPositive);
        arguments.putString("title_key", titleText);
        arguments.putString("KY_TEXT", messageText);

        loadingDialog.setArguments(arguments);

        loadingDialog.show(fm, AlertDialogFragment.class.toString());
    }

    /**
     * Building is delegated to createAlertDialog. WaitingDialogFragment replaces that builder,
     * while NonCancelableAlertDialogFragment adjusts the result here through super.
     */
    @SuppressLint("Override")
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return createAlertDialog();
    }

    /**
     * A button is added only when AppUtils.isBlankString returns false for its text, and the title
     * is applied under the same test. The message is set unconditionally, and every show method
     * stores KY_TEXT.
     */
    @NonNull
    protected AlertDialog createAlertDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                getActivity(), R.style.MtripAlertDialogStyle);

        final String title = getArguments().getString("title_key");
        final String negativeText = getArguments().getString("KEY_BTN_NEGATIVE");
        final String positiveText = getArguments().getString("KEY_BTN_POSITIVE");

        if (!AppUtils.isBlankString(positiveText)) {
            dialogBuilder.setPositiveButton(positiveText, new OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    // Arguments are read again at click time. A parent fragment that implements
                    // PageActionListener takes precedence over the activity; when neither
                    // implements it, the tap only dismisses the dialog.
                    final Bundle args = getArguments();
                    if (args != null) {
                        if (getParentFragment() instanceof PageActionListener) {
                            ((PageActionListener) getParentFragment()).onPageAction(args.getInt("facebook-session"), args.getString("KY_DATA"));
                        } else if (getActivity() instanceof PageActionListener) {
                            ((PageActionListener) getActivity()).onPageAction(args.getInt("facebook-session"), args.getString("KY_DATA"));
                        }
                    }

                    // dismiss() runs after the callback, so the listener acts before the dialog is
                    // removed.
                    dismiss();
                }
            });
        }

        if (!AppUtils.isBlankString(negativeText)) {
            dialogBuilder.setNegativeButton(negativeText, new OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    final Bundle args = getArguments();
                    if (args != null) {
                        // This uses the same dispatch as the positive button but goes through
                        // onPageSelected, so listeners tell the two buttons apart by which method
                        // is called, not by the code.
                        if (getParentFragment() instanceof PageActionListener) {
                            ((PageActionListener) getParentFragment()).onPageSelected(args.getInt("facebook-session"), args.getString("KY_DATA"));
                        } else if (getActivity() instanceof PageActionListener) {
                            ((PageActionListener) getActivity()).onPageSelected(args.getInt("facebook-session"), args.getString("KY_DATA"));
                        }
                    }
                    dismiss();
                }
            });
        }

        if (!AppUtils.isBlankString(title)) {
            dialogBuilder.setTitle(title);
        }

        dialogBuilder.setMessage(getArguments().getString("KY_TEXT"));

        final AlertDialog dialog = dialogBuilder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                applyButtonColors(dialog);
            }
        });


        return dialog;
    }
}
