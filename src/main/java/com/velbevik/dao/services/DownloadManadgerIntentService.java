package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.velbevik.model.PoiFilter;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugFlags;
import com.reor_global.barbados.guide.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Installs the guide data that ships with the app: the archives in the assets' data folder, or
 * the APK expansion files when the build declares them. Action 4 (from the splash screen) and
 * action 5 (expansion download finished) check what is missing on disk, unpack those parts one
 * task after the other, and then broadcast mode 129 on "com.velbevik.dl" so the screen checks the
 * files again; a failed part broadcasts mode 131 instead.
 */
public class DownloadManadgerIntentService extends IntentService {

	/** Cleared to stop the queue between tasks. */
	static volatile boolean running = false;

	Intent broadcastIntent = new Intent("com.velbevik.dl");

	/** Tasks finished and tasks queued in this run; the progress bar spans queuedCount slices. */
	int progressCount;
	int queuedCount;

	/** Receives the progress too while an expansion download is shown. */
	IDownloaderClient expansionDownloader;

	private final LinkedList<DownloadTask> taskQueue = new LinkedList<DownloadTask>();

	public DownloadManadgerIntentService() {
		super("DownloadManadgerIntentService");
	}

	@Override
	protected void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		switch (intent.getIntExtra("action", -1)) {
		case 4:
		case 5:
			installGuideData(intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"),
					intent.getBooleanExtra("BCD_DL_NCP", false));
			break;
		default:
			break;
		}
	}

	// The download screens listen with LocalBroadcastManager.
	@Override
	public void sendBroadcast(Intent intent) {
		// a copy: the service goes on changing its one broadcast intent while the last is queued
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intent));
	}

	private void broadcastMode(int mode, boolean downloading) {
		broadcastIntent.putExtra("mode", mode);
		broadcastIntent.putExtra("IS_DOWNLOADING_DATA", downloading);
		broadcastIntent.putExtra("BRODCAST_INFO_INTENT", "");
		sendBroadcast(broadcastIntent);
	}

	private void installGuideData(final String sku, boolean forceCheck) {
		running = true;
		progressCount = 0;
		queuedCount = 0;
		taskQueue.clear();
		final Context context = getApplicationContext();
		try {
			PoiFilter status = MtripDataHandlerHelper.getFileCheckingStatus(context, sku, forceCheck, -1);
			boolean fromExpansion = DebugFlags.expansionFiles != null && DebugFlags.expansionFiles.length > 0;
			List<String> bundled = Arrays.asList(context.getAssets().list("data"));
			if (!status.hasRestaurant && (fromExpansion || bundled.contains(StoragePaths.getPoiDbName(sku, context)))) {
				enqueue(new DownloadTask(this, getString(R.string.Extracting_data)) {
					@Override
					public void run() {
						boolean copied = fromExpansionFiles()
								? MtripDataHandlerHelper.unzipExpansionDbFile(sku, context, this)
								: MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, this);
						// the setup runs only on a copied database
						enabled = copied && MtripDataHandlerHelper.setupDatabase(sku, context, this);
					}
				});
			}
			if (!status.hasParking && !fromExpansion && bundled.contains("pictures")) {
				enqueue(new DownloadTask(this, getString(R.string.Extracting_data)) {
					@Override
					public void run() {
						enabled = MtripDataHandlerHelper.copyInternalPicture(sku, false, context, this);
					}
				});
			}
			if (!status.hasInfo && (fromExpansion || bundled.contains("map"))) {
				enqueue(new DownloadTask(this, getString(R.string.Map)) {
					@Override
					public void run() {
						enabled = fromExpansionFiles()
								? MtripDataHandlerHelper.unzipExpansionMapFile(sku, context, this)
								: MtripDataHandlerHelper.copyInternalMap(sku, context, this);
					}
				});
			}
			if (!status.isFreeEntry && !fromExpansion && bundled.contains("graphics_" + sku)) {
				enqueue(new DownloadTask(this, getString(R.string.Extracting_data)) {
					@Override
					public void run() {
						enabled = MtripDataHandlerHelper.copyInternalGraphics(sku, context, this);
					}
				});
			}
			if (!status.hasToilets && !fromExpansion && bundled.contains("wiki")) {
				enqueue(new DownloadTask(this, getString(R.string.Extracting_data)) {
					@Override
					public void run() {
						enabled = MtripDataHandlerHelper.copyInternalWiki(sku, context, this);
					}
				});
			}
			if (!status.isOpen && (fromExpansion || hasRoutes(context, "me_"))) {
				enqueue(new DownloadTask(this, getString(R.string.Extracting_data)) {
					@Override
					public void run() {
						enabled = fromExpansionFiles()
								? MtripDataHandlerHelper.unzipExpansionMetroFile(sku, context, this)
								: MtripDataHandlerHelper.copyInternalMetro(sku, context, this);
					}
				});
			}
			if (!status.hasWheelchairAccess && (fromExpansion || hasRoutes(context, "st_"))) {
				enqueue(new DownloadTask(this, getString(R.string.Extracting_data)) {
					@Override
					public void run() {
						enabled = fromExpansionFiles()
								? MtripDataHandlerHelper.unzipExpansionStreetFile(sku, context, this)
								: MtripDataHandlerHelper.copyInternalStreet(sku, context, this);
					}
				});
			}
			boolean succeeded = executeQueue();
			if (running) {
				if (succeeded) {
					broadcastMode(129, false);
				} else {
					broadcastMode(131, false);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			broadcastMode(131, false);
		} finally {
			running = false;
		}
	}

	private static boolean fromExpansionFiles() {
		return DebugFlags.expansionFiles != null && DebugFlags.expansionFiles.length > 0;
	}

	private static boolean hasRoutes(Context context, String prefix) {
		try {
			String[] files = context.getAssets().list("data/raw");
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].startsWith(prefix)) {
					return true;
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return false;
	}

	private void enqueue(DownloadTask task) {
		taskQueue.addLast(task);
		queuedCount++;
	}

	/**
	 * Runs the queued tasks in order until one fails or the service is stopped. A task whose
	 * getOffset is 0 has its part already in place and is not run. True when every task ran well.
	 */
	private boolean executeQueue() {
		boolean succeeded = true;
		while (running && succeeded && !taskQueue.isEmpty()) {
			DownloadTask task = taskQueue.removeFirst();
			task.publishProgress(new int[] {100, 0}, null);
			if (task.getOffset() != 0) {
				task.run();
				succeeded = task.enabled;
			}
			progressCount++;
		}
		return succeeded;
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}
}
