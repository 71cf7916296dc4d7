package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.velbevik.view.AlertDialogHandler;
import com.velbevik.view.DialogConstants;
import com.reor_global.barbados.guide.R;

/**
 * A question with a yes and a no answer. Built by showTitledDialog, it reports the answer like an
 * AlertDialogFragment, to a PageActionListener with its code; built over an activity, it asks to
 * retry and tells the answer to the AlertDialogHandler set on it.
 */
public class ConfirmDialog extends AlertDialogFragment {

	private FragmentActivity host;
	private AlertDialogHandler handler;

	public ConfirmDialog() {
	}

	public ConfirmDialog(FragmentActivity activity) {
		host = activity;
	}

	/**
	 * Two-button dialog with a title; the positive answer goes to onPageAction, the negative one
	 * to onPageSelected, both with this code.
	 */
	public static void showTitledDialog(@NonNull FragmentManager fm, String btnNegative, String btnPositive, String title, String message, int code) {
		removeFragmentByTag(fm, ConfirmDialog.class.toString());
		final ConfirmDialog dialog = new ConfirmDialog();
		final Bundle arguments = new Bundle();
		arguments.putInt("facebook-session", code);
		arguments.putString("KEY_BTN_NEGATIVE", btnNegative);
		arguments.putString("KEY_BTN_POSITIVE", btnPositive);
		arguments.putString("title_key", title);
		arguments.putString("KY_TEXT", message);
		dialog.setArguments(arguments);
		dialog.show(fm, ConfirmDialog.class.toString());
	}

	/**
	 * Shows the retry question over the activity given at construction; the answer goes to this
	 * handler.
	 */
	public void setHandler(AlertDialogHandler handler) {
		this.handler = handler;
		if (host != null && !host.isFinishing()) {
			final Bundle arguments = new Bundle();
			arguments.putString("KEY_BTN_NEGATIVE", host.getString(R.string.NO));
			arguments.putString("KEY_BTN_POSITIVE", host.getString(R.string.YES));
			arguments.putString("KY_TEXT", host.getString(R.string.Please_retry));
			setArguments(arguments);
			setCancelable(false);
			show(host.getSupportFragmentManager(), ConfirmDialog.class.toString());
		}
	}

	@NonNull
	@Override
	protected AlertDialog createAlertDialog() {
		final AlertDialog dialog = super.createAlertDialog();
		if (handler != null) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getArguments().getString("KEY_BTN_POSITIVE"), new AnswerListener(DialogConstants.DIALOG_ACTION_YES));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getArguments().getString("KEY_BTN_NEGATIVE"), new AnswerListener(DialogConstants.DIALOG_ACTION_NO));
		}
		return dialog;
	}

	private final class AnswerListener implements DialogInterface.OnClickListener {
		private final int answer;

		AnswerListener(int answer) {
			this.answer = answer;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (handler != null)
				handler.onSelectOption(answer, 0);
			dismiss();
		}
	}
}
