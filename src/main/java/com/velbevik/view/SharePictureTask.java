/*
 * Shares one cached picture. The background step inserts the bitmap into the MediaStore and
 * attaches its URI to an ACTION_SEND intent. The main-thread steps send message 93 before and
 * after and start the intent, as ShareMultiplePicturesTask does.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.velbevik.dao.CachedBitmapLoader;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

public final class SharePictureTask extends AsyncTask<Object, Void, Intent> {
   
	final AbstractMtripActivity activity;

	public SharePictureTask(AbstractMtripActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Intent doInBackground(Object... objects) {
		return buildIntent(objects);
	}

	@Override
	protected final void onPostExecute(Intent intent) {

		if(!activity.isFinishing()) {

			activity.checkStatus("Picture", "Share", "Email");

			if(intent != null) {
				activity.startActivity(intent);
			}

			activity.sendProgressMessage(93);

			super.onPostExecute(intent);
		}

	}

	private Intent buildIntent(Object... params)  {
		try {
			Intent shareIntent = null;

			if(params != null && params.length > 0) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				Context appContext = activity.getApplicationContext();
				String path = (String)params[0];
				try {
					// Only a cached path is attached; otherwise, and whenever this inner step
					// fails, the intent is still returned without a stream.
					if (CachedBitmapLoader.isCached(path, appContext)) {
						Bitmap picture = activity.getLocationDataCache().loadBitmap(path, appContext);
						if (picture != null) {
							String pname = path;
							// insertImage returns the new entry's URI as a string, titled with the
							// path and described from the database; a null from it makes Uri.parse
							// throw, which the catch below logs.
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), picture, pname, activity.getDatabase().getPictureDescription(path))));
						}
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}

			}

			return shareIntent;
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return null;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected final void onPreExecute() {

		if(!activity.isFinishing() && activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {

			activity.sendHandlerMessage(93);

			super.onPreExecute();

		}

	}

}
