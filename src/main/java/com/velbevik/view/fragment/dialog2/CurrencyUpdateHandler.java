package com.velbevik.view.fragment.dialog2;

import android.os.Handler;
import android.os.Message;

import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

import java.lang.ref.WeakReference;

/**
 * Handles the result of a currency update for the converter dialog.
 */
final class CurrencyUpdateHandler extends Handler {
	/**
	 * Held weakly so a queued message does not keep a destroyed dialog in memory.
	 */
	private final WeakReference<CurrencyConverterDialog> fragmentRef;

	public CurrencyUpdateHandler(CurrencyConverterDialog fragment) {
		fragmentRef = new WeakReference<CurrencyConverterDialog>(fragment);
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			CurrencyConverterDialog fragmentActivity = fragmentRef.get();
			// The result is dropped when the dialog was collected or isUnavailable(). Progress
			// dialog 93 is hidden only after this check passes.
			if (fragmentActivity != null && !fragmentActivity.isUnavailable()) {
				((AbstractMtripActivity) fragmentActivity.getActivity()).sendProgressMessage(93);
				// what carries the string resource id sent by the converter's update thread.
				switch (msg.what) {
					// Currency update done
					case R.string.Currency_Update_Done:
						// update the <code>TextView</code> displaying the last currency update
						// As we are in the activity UI thread, here we can modify it without being blocked
						if (fragmentActivity.lastUpdateView != null) {
							fragmentActivity.lastUpdateView.setText(fragmentActivity.buildLastUpdateText());
						}
						((AbstractMtripActivity) fragmentActivity.getActivity()).showToast(R.string.Currency_Update_Done);
						break;

					case R.string.Currency_Update_Error:
						MtripUtils.showStartToastResource((AbstractMtripActivity) fragmentActivity.getActivity(),
								R.string.Currency_Update_Error);
						break;
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
}
