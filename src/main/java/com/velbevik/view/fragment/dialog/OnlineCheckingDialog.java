/*
 * Shows a full-screen dialog from the voyage_transport_wait_online_checking layout, whose back
 * button gets an OnlineCheckingBackClickListener. showDialog is the entry point: it first removes
 * an earlier fragment under the same tag, then shows a new one.
 */
package com.velbevik.view.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.reor_global.barbados.guide.R;

public final class OnlineCheckingDialog extends BaseDialogFragment {

    public OnlineCheckingDialog() {
    }

    public static OnlineCheckingDialog showDialog(FragmentManager manager) {
        FragmentTransaction ft         = null;
        OnlineCheckingDialog onlineFeesDialog = null;

        try {
            ft = manager.beginTransaction();
            // An earlier fragment with this tag is removed in its own transaction, committed
            // before the new dialog is shown under the same tag.
            Fragment prev = manager.findFragmentByTag("vtwocd");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.commit();
        } catch (Exception e) {
        }

        // Failures while removing, such as committing after the manager has saved its state, are
        // swallowed so that the new dialog is still attempted.
        onlineFeesDialog = new OnlineCheckingDialog();
        onlineFeesDialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

        onlineFeesDialog.show(manager, "vtwocd");
        return onlineFeesDialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.voyage_transport_wait_online_checking, container);
        contentView.findViewById(R.id.backBtn).setOnClickListener(new OnlineCheckingBackClickListener(this));
        return contentView;
    }

}
