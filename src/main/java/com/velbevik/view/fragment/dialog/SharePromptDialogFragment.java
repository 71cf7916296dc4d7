/*
 * Prompt asking the user to share the current item now or later. Creating the fragment stores the
 * current time under a per-session preferences key, and cancelling it overwrites that value with
 * -1. Choosing Yes or Later dismisses without touching the value. When a connection is available,
 * Yes hands the activity's own intent extras to a background service through postToFacebook.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

public class SharePromptDialogFragment extends AlertDialogFragment {

	/**
	 * Removes any fragment under the class-name tag, then shows and returns a new one with empty
	 * arguments.
	 */
	public static SharePromptDialogFragment showSharePrompt(
			FragmentManager fragmentManager
            ) {

        removeFragmentByTag(fragmentManager,
				SharePromptDialogFragment.class.toString()
				);

        SharePromptDialogFragment frag = new SharePromptDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        frag.show(fragmentManager,
               SharePromptDialogFragment.class.toString());
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences preferences = AppPreferences
				.getInstance(getActivity().getApplicationContext());
        // SessionUtils.init runs before getSessionId is read into the key, so the key holds one
        // timestamp per session id.
        SessionUtils.init(getActivity().getApplicationContext());
        preferences.setLong(
                "KY_LAST_SHARE_POP_UP_DISPLAY_" + SessionUtils.getSessionId(),
                 System.currentTimeMillis());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only a cancel, such as a back press or a touch outside, writes -1; dismiss() from the
        // buttons does not call onCancel, so those paths keep the stored display time.
        super.onCancel(dialog);
        AppPreferences preferences = AppPreferences
				.getInstance(getActivity().getApplicationContext());
        SessionUtils.init(getActivity().getApplicationContext());
        preferences.setLong(
                "KY_LAST_SHARE_POP_UP_DISPLAY_" + SessionUtils.getSessionId(),
                 -1L);
    }


    @Override
    public final AlertDialog createAlertDialog() {

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.alert_update_mtrip_guide_activity,
                null);

        TextView itemToBeShareTV = (TextView) v.findViewById(R.id.itemToBeShareTV);

        // Concatenating with an empty string turns a null name into the text "null" instead of
        // throwing.
        itemToBeShareTV.setText("" + getDao().getItemToShareName());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.MtripAlertDialogStyle);
        builder.setCustomTitle(v);

        builder.setPositiveButton(R.string.YES,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
						// The dialog closes whether or not the connection check passes.
						if (((AbstractMtripActivity) getActivity())
								.ensureInternetConnected(R.string.No_network_is_detected)) {
							postToFacebook(
									getActivity(),
									getActivity().getIntent()
									);
						}
						dismiss();
                    }
                });

        builder.setNegativeButton(R.string.Later,
               new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
						dismiss();
                    }
                });

        builder.setMessage(R.string.Would_you_like_to_share_it_now__);

        final AlertDialog alertDialog = builder
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                applyButtonColors(alertDialog);
            }
        });

        return alertDialog;
    }

	/**
	 * Starts AutoSyncManadgerIntentService with action extra 5 and every extra of the given intent
	 * copied in. A null activity does nothing, and a failure to start is logged, not thrown.
	 */
	protected final static void postToFacebook(Activity activity,
			Intent intent) {
		if (activity != null) {
			try {
				Intent facebookIntent = new Intent(
						activity,
						AutoSyncManadgerIntentService.class);
				facebookIntent
						.putExtra("action", 5);
				facebookIntent.putExtras(intent);
				activity.startService(facebookIntent);
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}
	
}
