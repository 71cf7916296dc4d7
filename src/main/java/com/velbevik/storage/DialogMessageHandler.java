/*
 * Turns message codes posted to this handler into dialog calls on an activity held only weakly, so
 * a queued message does not keep the activity alive. A message is acted on only while the activity
 * is still referenced and not finishing, and clearActivity detaches it for good.
 */
package com.velbevik.storage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMainMtripActivity;
import com.velbevik.view.component.waiting.WaitingDialog;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.dialog.LoginGuideDialog;
import com.velbevik.view.fragment.dialog.NonCancelableAlertDialogFragment;
import com.velbevik.view.fragment.dialog.RateDialogFragment;
import com.velbevik.view.fragment.dialog.UpdateDialog;

import java.lang.ref.WeakReference;

/**
 * Handler that holds a WeakReference to the activity to receive
 * dialog and progress messages without causing memory leaks.
 */
public final class DialogMessageHandler extends Handler {

	/**
	 * Set to null by clearActivity; after that handleMessage ignores every message.
	 */
	private WeakReference<AbstractMainMtripActivity> activityRef;

	public DialogMessageHandler(final AbstractMainMtripActivity activity) {
		this.activityRef = new WeakReference<>(activity);
	}

	@Override
	public final void handleMessage(final Message msg) {
		try {
			AbstractMainMtripActivity mMainMtripActivity;
			// Messages are dropped silently when the activity has been collected, cleared or is
			// finishing; unknown codes fall to the empty default.
			if (activityRef != null && (mMainMtripActivity = activityRef.get()) != null && !mMainMtripActivity.isFinishing()) {
				switch (msg.what) {
					default: {
						break;
					}
					case 346:
						WaitingDialog.dismiss(mMainMtripActivity.getSupportFragmentManager());
						break;
					case 93:
						// Codes 93 and 95 both show the waiting dialog, with 93 passed through as
						// its mode and 95 mapped to WaitingDialog.DOWNLOAD.
						WaitingDialog.show(mMainMtripActivity.getSupportFragmentManager(), 93);
						break;
					case 95:
						WaitingDialog.show(mMainMtripActivity.getSupportFragmentManager(), WaitingDialog.DOWNLOAD);
						break;
					case 933:
						UpdateDialog.showDialog(mMainMtripActivity.getSupportFragmentManager());
						break;
					case 1322:
						LoginGuideDialog.newInstance(mMainMtripActivity.getSupportFragmentManager());
						break;
					case 1323:
						RateDialogFragment.showRateDialog(mMainMtripActivity.getSupportFragmentManager());
						break;
					case 310289:
						// getData returns an empty Bundle when none was set, so a missing
						// cancelable flag reads as false and yields the non-cancelable dialog.
						Bundle bundle = msg.getData();

						// Both variants take the same button, text, id and data values; only the
						// non-cancelable one also receives the tag.
						if (!bundle.getBoolean("cancelable"))
							NonCancelableAlertDialogFragment.showDialog(mMainMtripActivity.getSupportFragmentManager(), bundle.getString("btnNegativeTxt", null), bundle.getString("btnPositiveTxt", null), bundle.getString("text"), bundle.getInt("id"), bundle.getString("data", null), bundle.getString("tag", null));
						else
							AlertDialogFragment.showDialogWithData(mMainMtripActivity.getSupportFragmentManager(), bundle.getString("btnNegativeTxt", null), bundle.getString("btnPositiveTxt", null), bundle.getString("text"), bundle.getInt("id"), bundle.getString("data", null));
						break;
				}
			}
		} catch (Exception e) {
			// Any failure while showing a dialog is logged and swallowed, so the handler keeps
			// running.
			AppUtils.logException(e, false);
		}
	}

	public final void clearActivity() {
		if (this.activityRef != null) {
			this.activityRef.clear();
			this.activityRef = null;
		}
	}
}
