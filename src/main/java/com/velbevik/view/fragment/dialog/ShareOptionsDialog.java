/*
 * Lets the user share their dashboard by email, share it through the host activity's social queue,
 * or open their public page, from a list dialog. The page item appears only when a user url is
 * known. Tap handlers work by list index, so the item order decides which action runs. Every
 * choice ends by dismissing the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.velbevik.GuideNavigator;
import com.velbevik.data.share.ItinerarySharer;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

public class ShareOptionsDialog extends ConfirmDialog {
	
	public static void showShareOptions(FragmentManager fragmentManager) {
		// Removes any dialog under the same tag before showing a new one.
		removeExistingDialog(fragmentManager, ShareOptionsDialog.class.toString());
		
		ShareOptionsDialog f = new ShareOptionsDialog();
		Bundle args = new Bundle();
		args.putInt("facebook-session", -111);
		f.setArguments(args);
		f.show(fragmentManager, ShareOptionsDialog.class.toString());
	}

    @Override
    protected final AlertDialog createAlertDialog() {
        // build alert dialog and its buttons
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        // Read once when the dialog is built; the page item and its handler both use this value.
        final String url = MtripUtils.getUserUrl(getActivity().getApplicationContext());
        
        CharSequence[] items;
        // With a blank url only two items exist, so index 2 cannot occur.
        if (!AppUtils.isBlankString(url)) {
        	items = new CharSequence[] {
                    getString(R.string.Email),
        			getString(R.string.Share_on_Facebook),
                    getString(R.string.Visit_page) };
        } else {
        	items = new CharSequence[] {
                    getString(R.string.Email),
                    getString(R.string.Share_on_Facebook)};
        }
        adb.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                    	
                    	switch (which) {
                    		// Records a UserPage, Share, Email status event, then shares the
                    		// dashboard using this dialog's DAO.
                    		case 0:	   		
                    			((AbstractMtripActivity)getActivity()).checkStatus("UserPage", "Share", "Email");
		                    	
		                    	ItinerarySharer.shareDashboard((AbstractMtripActivity)getActivity(), getDao());
		                    	
		                    	break;
		                    // Requires the host activity to be the subclass that provides
		                    // shareOrQueue; the cast fails otherwise.
		                    case 1:
		                    	((AbstractFacebookActivity)getActivity()).shareOrQueue(303);
		                    	break;
		                    case 2: //Website 
		                    	
		                    	GuideNavigator.getInstance().openExternalUrlInBrowser("https://" + url, (AbstractMtripActivity)getActivity());
		                    	break;
                    	}
                    	dismiss();
                    }
                });

        adb.setMessage(getArguments().getString("KY_TEXT"));

        final AlertDialog dialog = adb.create();
        // Button colours are applied once the dialog is showing and its buttons exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public final void onShow(DialogInterface arg0) {
                applyButtonColors(dialog);
            }
        });
        return dialog;
    }
}
