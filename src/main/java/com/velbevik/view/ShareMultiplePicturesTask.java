/*
 * Builds a share intent for several pictures in the background and starts it on the main thread.
 * onPreExecute sends handler message 93 when the activity is live and online. doInBackground
 * copies each picture into the MediaStore and collects their URIs. onPostExecute records the share
 * through checkStatus, starts the intent if one was built and sends progress message 93.
 */
package com.velbevik.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppPreferences;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public final class ShareMultiplePicturesTask extends AsyncTask<Object, Void, Intent> {
   
	final AbstractMtripActivity activity;

	public ShareMultiplePicturesTask(AbstractMtripActivity activity) {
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

	@Override
	@SuppressWarnings("deprecation")
	protected final void onPreExecute() {

		if(!activity.isFinishing() && activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {

			activity.sendHandlerMessage(93);

			super.onPreExecute();

		}

	}

	@SuppressWarnings("unchecked")
	private Intent buildIntent(Object... params)  {
		try {
			Intent shareIntent = null;

			if(params != null && params.length > 0) {

				// params[0] must be an ArrayList of picture paths; a wrong type throws, the outer
				// catch logs it and no intent is returned.
				ArrayList<String> filePathspaths = (ArrayList<String>) params[0];

				shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				shareIntent.setType("text/html");
				shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.fromHtml("<br/><br/> "+MtripUtils.getItineraryUrl(AppPreferences.getInstance(activity.getApplicationContext()).getItineraryId(activity.getApplicationContext()))));
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.Check_out_where_I_went_during_my_trip));
				// This second setType replaces text/html, so the intent goes out as image/jpeg.
				shareIntent.setType("image/jpeg");
				ArrayList<Uri> uris = new ArrayList<Uri>();
				Context appContext = activity.getApplicationContext();

				for (String path : filePathspaths) {
					// A picture that fails to load is skipped, so 3 paths with one unloadable
					// bitmap give 2 URIs.
					Bitmap picture = activity.getTripDataManager().loadBitmap(path, appContext);
					if (picture != null) {
						try {
							String picturePath = StoragePaths.getInstance(appContext).getCurrentDataDir(appContext) + "/" + path;
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.TITLE, path);
							values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "mTrip Album");
							values.put(MediaStore.Images.ImageColumns.DESCRIPTION, activity.getDatabase().getPictureDescription(path));
							values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

							Uri newUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							OutputStream outstream = activity.getContentResolver().openOutputStream(newUri);
							// The bitmap is written as JPEG at quality 100 into the new MediaStore
							// entry, and then the file under the current data dir is deleted.
							picture.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
							outstream.close();
							File sendFile = new File(picturePath);
							sendFile.delete();
							uris.add(newUri);
						} catch (IOException e) {
							// An IOException affects only this picture; the loop carries on with
							// the next path.
							AppUtils.logException(e, false);
						}
					}
				}
				// Empties the caller's list once every path has been processed.
				filePathspaths.clear();
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

			}

			return shareIntent;
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return null;
	}

}
