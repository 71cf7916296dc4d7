/*
 * Confirmation dialog offering to download guide updates, with its Yes and Later buttons handled
 * by UpdateConfirmListener and UpdateLaterListener. Creating the dialog stores the current time
 * under a per-session preference key, and cancelling it overwrites that value with -1. After the
 * activity is created, an ElapsedTimeTask computes a day count and writes it into messageView, the
 * text view in the custom title. onDestroy clears messageView, so a late result is dropped.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

public class UpdateDialog extends ConfirmDialog {
    TextView messageView;

    public static void showDialog(final FragmentManager fragmentManager){
        // Remove the previous instances of the popup, if any.
        String tag = UpdateDialog.class.toString();
        removeFragmentByTag(fragmentManager, tag);
        UpdateDialog dialog = new UpdateDialog();
        Bundle args = new Bundle();
        args.putInt("facebook-session", 0);
        dialog.setArguments(args);
        dialog.show(fragmentManager, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.messageView = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences p = AppPreferences.getInstance(getActivity().getApplicationContext());
        SessionUtils.initSession(this.getActivity().getApplicationContext());
        // The session is initialised before its id is read, so the key is built from the current
        // session's id.
        p.setLong("KY_LAST_POP_UP_DISPLAY_" + SessionUtils.getSessionId(), System.currentTimeMillis());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AppPreferences p = AppPreferences.getInstance(getActivity().getApplicationContext());
        SessionUtils.initSession(this.getActivity().getApplicationContext());
        // Runs on cancel, such as a back press, not on a button press, and replaces the time
        // written in onCreate with -1.
        p.setLong("KY_LAST_POP_UP_DISPLAY_" + SessionUtils.getSessionId(), -1L);
    }

    @Override
    public final AlertDialog createAlertDialog() {
        AlertDialog dialog = null;
        AlertDialog.Builder builder = null;
        View layout=null;
        layout = getActivity().getLayoutInflater().inflate(R.layout.alert_update_mtrip_guide_activity, null);
        this.messageView = (TextView) layout.findViewById(R.id.itemToBeShareTV);
        // Starts empty until ElapsedTimeTask fills in the day count.
        this.messageView.setText("");
        builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        builder.setCustomTitle(layout);
        builder.setPositiveButton(R.string.YES, new UpdateConfirmListener(this));
        builder.setNegativeButton(R.string.Later,new UpdateLaterListener(this));
        builder.setMessage(R.string.You_are_connected_to_a_WiFi_network___Would_you_like_to_download_the_free_updates__);
        dialog = builder.create();
        // Button colours are applied on show, because AlertDialog's buttons only exist once the
        // dialog is shown.
        dialog.setOnShowListener(new UpdateShowListener(this,dialog));
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If messageView is still null when the task finishes, the count is simply not shown.
        new ElapsedTimeTask(this).execute(new Void[0]);

    }
}
