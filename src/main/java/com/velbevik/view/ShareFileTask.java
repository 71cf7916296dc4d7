/*
 * Copies a file to a destination path in the background and builds an ACTION_SEND intent that
 * shares the copy. The parameters are, in order: source path, MIME type (blank means "text/html"),
 * destination path. The activity is held weakly, and each phase does nothing once it is gone or
 * finishing. Handler message 93 is sent before the work and progress message 93 after it.
 * onPostExecute launches the intent and shows a toast when no app handles it.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.AsyncTask;

import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public final class ShareFileTask extends AsyncTask {
	/**
	 * A weak reference lets a finished activity be collected while the task still runs.
	 */
	private final WeakReference<AbstractMtripActivity> activityRef;
	
	public ShareFileTask(AbstractMtripActivity activity) {
		activityRef = new WeakReference<AbstractMtripActivity>(activity);
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return buildShareIntent(params);
	}

	@Override
	protected void onPreExecute() {
		final AbstractMtripActivity activity = activityRef.get();
		if(activity != null && !activity.isFinishing()){
			if(activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)){
				// Message 93 is sent only when the connection check passes.
				activity.sendHandlerMessage(93);
				super.onPreExecute();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		final Intent intent = (Intent) result;
		final AbstractMtripActivity activity = activityRef.get();
		if(activity != null && !activity.isFinishing()){
			if(intent != null){
				try{
					activity.startActivity(intent);
				}catch(Exception e){
					MtripUtils.showStartToast(activity, activity.getString(R.string.no_application_found_to_handle));
				}
			}
			// Sent whether or not an intent was built, so it pairs with the message sent in
			// onPreExecute.
			activity.sendProgressMessage(93);
			super.onPostExecute(intent);	
		}
	}
	
	private Intent buildShareIntent(final Object[] params){
		Intent intent = null;
		FileInputStream fin = null;
		try {
			//check if activity still exist
			final AbstractMtripActivity activity = activityRef.get();
			if(activity != null && !activity.isFinishing()){
				// Indexes 1 and 2 are read as well, so the array needs three elements. A shorter
				// one throws, is caught below, and yields null.
				if(params != null && params.length > 0){
					intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/html");
					// A blank second parameter keeps the "text/html" type set just above.
					if(!AppUtils.isBlankString(params[1].toString())){
						intent.setType(params[1].toString());
					}
					
					//copy the source file to the destination path
					final File src = new File(params[0].toString());
					fin = new FileInputStream(src);
					AppUtils2.writeStreamToFile(fin, params[2].toString(), false);
					// The shared stream is the destination copy, not the source file.
					intent.putExtra(Intent.EXTRA_STREAM,AppUtils.getFileUri(activity.getApplicationContext(), new File(params[2].toString())));
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			// Any failure yields a null intent. onPostExecute then skips the launch and only sends
			// the progress message.
			intent = null;
		}
		return intent;
	}
}
