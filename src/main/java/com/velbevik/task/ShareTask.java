/*
 * Builds a plain-text share Intent for an item on a background thread and starts it from the
 * activity. The activity is held only weakly, and each step does nothing once it is gone or
 * finishing. Before the work it checks connectivity and sends handler message 93. Afterwards it
 * sends progress message 93 and shows a toast if starting the Intent fails.
 */
package com.velbevik.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

import java.lang.ref.WeakReference;

public final class ShareTask extends AsyncTask {
	// A T T R I B U T E S ---------------------------------------
	private WeakReference<AbstractMtripActivity> activityRef;
	
	// C O N S T R U C T O R -------------------------------------	
	public ShareTask(final AbstractMtripActivity activity) {
		super();
		this.activityRef = new WeakReference<AbstractMtripActivity>(activity);
	}
	
	// M E T H O D S ---------------------------------------------
	@Override
	protected void onPreExecute() {
		final AbstractMtripActivity activity = activityRef.get();
		if (activity != null) {
			if (activity.isFinishing()) {
				return;
			}
			// The handler message is sent only when ensureInternetConnected reports true.
			if (activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
				activity.sendHandlerMessage(93);
				super.onPreExecute();
			}
		}
	}
		
	@Override
	protected Object doInBackground(final Object... params) {
		return buildShareIntent(params);
	}
		
	@Override
	protected void onPostExecute(final Object result) {
		final AbstractMtripActivity activity = activityRef.get();
		if (activity != null) {
			if (activity.isFinishing()) {
				return;
			}
			activity.sendProgressMessage(93);
			if (result != null) {
				try {
					final Intent intent = (Intent) result;
					activity.startActivity(intent);
				} catch (final Exception e) {
					// startActivity throws when no app can handle the Intent; the exception
					// becomes a toast instead of a crash.
					MtripUtils.showEndToast(activity, "No app available for this action");
				}
			}
			super.onPostExecute(result);
		}
	}
	
	private Intent buildShareIntent(final Object... params) {
		Intent intent = null;
		try {
			final AbstractMtripActivity activity = activityRef.get();
			if (activity != null) {
				if (activity.isFinishing()) {
					return null;
				}
				if (params != null && params.length > 0) {
					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/html");
					final Object o = params[0];						
					activity.getDatabase();
					
					// This second setType replaces the text/html set above, so the Intent goes out
					// as text/plain.
					intent.setType("text/plain");
					// share the URL redirection
					final String uri = "https://share.travelguide.example/redirect_to_poi/" + o + "/" + AppPreferences.getLocale(activity.getApplicationContext()).getLanguage() + "/" + activity.getDatabase().getNormalizedSku();
					final String shareMessage = AppUtils2.resolveRedirect(uri);
					intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				}
			}
		} catch (final Exception e) {
			// log that this failed
			AppUtils.logException(e, false);
			// Any failure yields null, which onPostExecute treats as nothing to start.
			intent = null;
		}
		return intent;
	}
}
