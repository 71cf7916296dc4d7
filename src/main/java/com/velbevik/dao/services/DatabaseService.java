package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils2;

import java.io.File;

/**
 * The screens' entry to the guide data: starts the download of a guide's missing parts, clears a
 * guide's local data, and tells the download screens that a sync ended.
 */
public final class DatabaseService {

	private DatabaseService() {
	}

	/** Downloads what the guide (and city) lacks on this device. */
	public static void syncTrip(Context context, String tagName, boolean forceSync, int cityId) {
		DownloadManadgerCTIntentService.start(context.getApplicationContext(), tagName, forceSync, cityId);
	}

	public static void start(Context context, String key, boolean forceCheck) {
		syncTrip(context, key, forceCheck, -1);
	}

	/** Deletes the guide's database and data folder, then downloads them again. */
	public static void clearAll(Context context, String key, String token) {
		StoragePaths paths = StoragePaths.getInstance(context);
		new File(paths.getDatabaseDir() + "/" + StoragePaths.getPoiDbName(key, context)).delete();
		AppUtils2.deleteRecursive(new File(paths.getUserDataDir(key)));
		syncTrip(context, key, true, -1);
	}

	/** Tells the download screens to check the guide's files again (mode 129). */
	public static void notifySyncDone(Context context, String guideId, boolean restricted, int sessionInfo) {
		Intent intent = new Intent("com.velbevik.dl");
		intent.putExtra("mode", 129);
		intent.putExtra("IS_DOWNLOADING_DATA", false);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
