package com.velbevik.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velbevik.dao.services.ApkExpansionService;
import com.velbevik.util.AppUtils;

/**
 * The expansion downloader's alarm: resumes the download of the APK expansion files by starting
 * the download service again.
 */
public class ApkExpansionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			context.startService(new Intent(context, ApkExpansionService.class));
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
}
