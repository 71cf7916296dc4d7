package com.velbevik.util;

import android.content.Context;
import android.content.Intent;

import com.velbevik.dao.services.DownloadManadgerIntentService;

/**
 * Starts the download service on a guide, as the splash screen does: action 4 with the guide's
 * key and whether the network is there.
 */
public final class DownloadHelper {

	public static void startDownload(Context context, String guideKey) {
		Intent intent = new Intent(context, DownloadManadgerIntentService.class);
		intent.putExtra("action", 4);
		intent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", guideKey);
		intent.putExtra("BCD_DL_NCP", AppUtils.isNetworkAvailable(context));
		context.startService(intent);
	}
}
