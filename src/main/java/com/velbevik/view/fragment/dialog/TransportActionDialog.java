/*
 * Shows three fixed action items in a list dialog and reports the tapped index, 0 to 2 in item
 * order, through TransportActionListener. The host activity is asked first, and the parent
 * fragment only when the activity does not implement the interface. When neither implements it,
 * the tap just closes the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * The <code>TransportActionDialog</code> dialog offers e-mail, message and calendar
 * actions and passes the chosen one to the hosting activity or parent fragment.
 */
public class TransportActionDialog extends ConfirmDialog {
	
	/**
	 * Replaces any existing dialog with this tag; mess is stored as an int argument.
	 */
	public static void showActions(FragmentManager fragmentManager, int mess) {
		removeExistingDialog(fragmentManager, TransportActionDialog.class.toString());
		
		TransportActionDialog f = new TransportActionDialog();
		Bundle args = new Bundle();
		args.putInt("facebook-session", -111);
		args.putInt("mess", mess);
		f.setArguments(args);
		f.show(fragmentManager, TransportActionDialog.class.toString());
	}

    @Override
    protected final AlertDialog createAlertDialog() {
        // build alert dialog and its buttons
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        adb.setItems(
                new CharSequence[] {
                        getString(R.string.Email),
                        getString(R.string.Message),
                        getString(R.string.Add_to_calendar) },
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        try {
                            // The activity takes precedence over the parent fragment, so only one
                            // listener receives the index.
                            if (getActivity() instanceof TransportActionListener) {
                                ((TransportActionListener)getActivity()).onActionSelected(which);
                            } else if (getParentFragment() instanceof TransportActionListener) {
                                ((TransportActionListener)getParentFragment()).onActionSelected(which);
                            }
                            // Dismissed after the listener returns; if the listener throws, the
                            // error is logged and the dialog stays open.
                            dismiss();
                        } catch (Exception e) {
                            AppUtils.logException(e, false);
                        }
                    }
                });
        final AlertDialog dialog = adb.create();
        // Button colours are applied in onShow, after the dialog's buttons exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public final void onShow(DialogInterface arg0) {
                applyButtonColors(dialog);
            }
        });
        return dialog;
    }
}
