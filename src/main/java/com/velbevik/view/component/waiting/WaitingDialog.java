/*
 * Shows one non-cancellable progress dialog per fragment manager under a fixed tag, with its
 * message picked by a code stored in the fragment's arguments. show adds the fragment only when no
 * fragment holds the tag, while dismiss and hide remove it. onCreateDialog builds a spinner beside
 * the text.
 */
package com.velbevik.view.component.waiting;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * The one "please wait" dialog shown over a screen while it loads or downloads; it cannot be
 * cancelled by the user and goes away with dismiss (or hide).
 */
public class WaitingDialog extends DialogFragment {

	static final String TAG = "WaitingDialog";
	static final String KEY_CODE = "code";
	/** Message code of a download. */
	public static final int DOWNLOAD = 95;

	public static void show(FragmentManager fm) {
		show(fm, 0);
	}

	/**
	 * Does nothing while the dialog is already shown.
	 */
	public static void show(FragmentManager fm, int code) {
		// A second show returns here while the tagged fragment is found, so the manager shows only
		// one dialog.
		if (fm.findFragmentByTag(TAG) != null)
			return;
		final WaitingDialog dialog = new WaitingDialog();
		final Bundle args = new Bundle();
		args.putInt(KEY_CODE, code);
		dialog.setArguments(args);
		dialog.setCancelable(false);
		// Committing while allowing state loss lets show run after the activity has saved its
		// state, where a plain commit would throw.
		fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
	}

	public static void dismiss(FragmentManager fm) {
		// Pending transactions run first, so a dialog whose show was only just committed is found
		// and dismissed. A destroyed manager is skipped because it cannot execute them.
		if (!fm.isDestroyed())
			fm.executePendingTransactions();
		final Fragment shown = fm.findFragmentByTag(TAG);
		if (shown instanceof WaitingDialog)
			((WaitingDialog) shown).dismissAllowingStateLoss();
	}

	public static void hide(FragmentManager fm) {
		dismiss(fm);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		final LinearLayout content = new LinearLayout(getActivity());
		content.setGravity(Gravity.CENTER_VERTICAL);
		final int padding = AppUtils.dpToPx(16, getResources().getDisplayMetrics());
		content.setPadding(padding, padding, padding, padding);
		content.addView(new ProgressBar(getActivity()));
		final TextView message = new TextView(getActivity());
		message.setPadding(padding, 0, 0, 0);
		// Only code DOWNLOAD picks the download text; 0 or any other code shows the wait text.
		message.setText(getArguments() != null && getArguments().getInt(KEY_CODE) == DOWNLOAD ? R.string.Downloading_data : R.string.Please_wait______);
		content.addView(message);
		dialog.setContentView(content);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
