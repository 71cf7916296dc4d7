package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.TripDao;
import com.velbevik.model.PoiFilter;
import com.velbevik.storage.GuideConfigLoader;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.reor_global.barbados.guide.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Brings one guide's data up to date, one request at a time: it checks what is missing on disk
 * (MtripDataHandlerHelper.getFileCheckingStatus), queues a task per missing part (the bundled
 * database, or the parts the guide's file list on the data server names), runs them in order,
 * and broadcasts the end on "com.velbevik.dl": mode 122 when every part is in place, 131 when
 * one failed, 125 when stopped (action 6).
 */
public class DownloadManadgerCTIntentService extends IntentService {

	/** Cleared to stop the queue between tasks. */
	static volatile boolean running = false;
	private static volatile boolean cancelled = false;

	/** Request ids: tag hash + 2 + 400 + city id. */
	private static final List<Integer> queuedIds = Collections.synchronizedList(new ArrayList<Integer>());
	private static final List<Integer> activeIds = Collections.synchronizedList(new ArrayList<Integer>());

	Intent broadcastIntent = new Intent("com.velbevik.dl");
	int progressCount;
	int queuedCount;
	AppPreferences preferences;
	/** The voyages' store; its context is the application's. */
	TripDao session;

	private final LinkedList<CtDownloadTask> taskQueue = new LinkedList<CtDownloadTask>();

	public DownloadManadgerCTIntentService() {
		super("DownloadManadgerCTIntentService");
	}

	static int requestId(String tag, int cityId) {
		return tag.hashCode() + 2 + 400 + cityId;
	}

	/** Starts the download of the guide's missing data. */
	public static void start(Context context, String tag, boolean forceCheck, int cityId) {
		queuedIds.add(requestId(tag, cityId));
		Intent intent = new Intent(context, DownloadManadgerCTIntentService.class);
		intent.putExtra("action", 4);
		intent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", tag);
		intent.putExtra("BCD_DL_NCP", forceCheck);
		intent.putExtra("cityId", cityId);
		context.startService(intent);
	}

	/**
	 * Marks as featured the guide's places named in the destination's suggested POIs, which the
	 * trip loader keeps as a JSON object keyed by place id. Without that file nothing changes.
	 */
	public static void loadSuggestedPoi(int destinationId, AttractionDao dao) throws Throwable {
		File file = new File(StoragePaths.getInstance(dao.context).getSuggestedPoisPath(destinationId));
		if (!file.exists()) {
			return;
		}
		JSONObject suggested = new JSONObject(AppUtils2.readStream(new FileInputStream(file), "UTF-8", true));
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("ZFEATURED", 1);
		java.util.Iterator<String> keys = suggested.keys();
		while (keys.hasNext()) {
			dao.updateRows("ZATTRACTION", "ZIDMTRIP=?", values, new String[] {keys.next()});
		}
	}

	public static List<Integer> getQueuedIds() {
		return new ArrayList<Integer>(queuedIds);
	}

	public static List<Integer> getActiveDownloadIds() {
		return new ArrayList<Integer>(activeIds);
	}

	/** The requests not finished yet, running or waiting. */
	public static List<Integer> getPendingRequests() {
		List<Integer> all = new ArrayList<Integer>(activeIds);
		all.addAll(queuedIds);
		return all;
	}

	static boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = AppPreferences.getInstance(getApplicationContext());
		session = new TripDao(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// a stop request must not wait behind the running download
		if (intent != null && intent.getIntExtra("action", -1) == 6) {
			running = false;
			cancelled = true;
			queuedIds.clear();
			clearPendingMessages();
			broadcastMode(125);
			return START_NOT_STICKY;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		running = false;
		if (session != null) {
			session.release();
			session = null;
		}
		super.onDestroy();
	}

	@Override
	public void sendBroadcast(Intent intent) {
		// a copy: the service goes on changing its one broadcast intent while the last is queued
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intent));
	}

	private void broadcastMode(int mode) {
		// its own intent: this runs on the main thread while the worker changes broadcastIntent
		Intent intent = new Intent(broadcastIntent.getAction());
		intent.putExtra("mode", mode);
		intent.putExtra("BRODCAST_INFO_INTENT", "");
		sendBroadcast(intent);
	}

	final TripDao getSettings() {
		return session;
	}

	@Override
	protected void handleIntent(Intent intent) {
		if (intent == null || intent.getIntExtra("action", -1) != 4) {
			return;
		}
		String tag = intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER");
		int cityId = intent.getIntExtra("cityId", -1);
		Integer id = Integer.valueOf(requestId(tag, cityId));
		queuedIds.remove(id);
		activeIds.add(id);
		running = true;
		cancelled = false;
		try {
			PoiFilter trip = MtripDataHandlerHelper.getFileCheckingStatus(getApplicationContext(), tag,
					intent.getBooleanExtra("BCD_DL_NCP", false), cityId);
			queueTasks(trip, tag, cityId);
			boolean succeeded = executeQueue();
			if (running) {
				broadcastMode(succeeded ? 122 : 131);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			broadcastMode(131);
		} finally {
			activeIds.remove(id);
			running = false;
		}
	}

	/** The guide's file list on the data server, or null offline. */
	private JSONObject loadFileList(String tag) {
		File list = new File(StoragePaths.getInstance(getApplicationContext()).getUserDataPath(tag) + "/conf_clr.data");
		try {
			list.getParentFile().mkdirs();
			if (AppUtils2.downloadFile(GuideConfigLoader.getClearConfUrl(tag, getApplicationContext()), list.getAbsolutePath(), getApplicationContext())) {
				return new JSONObject(AppUtils2.readStream(new FileInputStream(list), "UTF-8", true));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return null;
	}

	private void queueTasks(PoiFilter trip, String tag, int cityId) throws Exception {
		taskQueue.clear();
		progressCount = 0;
		String title = getString(R.string.Downloading_data);
		String name = tag;
		List<String> bundled = Arrays.asList(getAssets().list("data"));
		JSONObject json = loadFileList(tag);
		if (!trip.hasRestaurant) {
			if (bundled.contains(StoragePaths.getPoiDbName(tag, getApplicationContext()))) {
				taskQueue.add(new TripDatabaseCopyTask(this, title, tag, trip, cityId));
			} else if (json != null) {
				taskQueue.add(new PoiDatabaseDownloadTask(this, title, tag, tag, trip, cityId, trip.isEnabled, json, name));
			}
		}
		if (trip.isGhostCity()) {
			taskQueue.add(new GhostCityWallpaperDownloadTask(this, title, tag, cityId, trip));
		} else if (!trip.isKidFriendly) {
			taskQueue.add(new TripWallpaperDownloadTask(this, title, tag, trip));
		}
		if (json != null) {
			if (!trip.hasInfo && json.has("mapv3")) {
				taskQueue.add(new MapDownloadTask(this, title, tag, json, trip, tag, name, cityId));
			}
			if (!trip.isFreeEntry && json.has("graphics")) {
				taskQueue.add(new GraphicsDownloadTask(this, title, tag, json, true, tag, trip, name));
			}
			if (!trip.hasWheelchairAccess && json.has("route_street")) {
				taskQueue.add(new StreetRouteDownloadTask(this, title, tag, trip, json, tag, name));
			}
			if (!trip.isOpen && json.has("route_metro")) {
				taskQueue.add(new MetroRouteDownloadTask(this, title, tag, trip, json, tag, name));
			}
			if (!trip.hasToilets && json.has("wiki")) {
				taskQueue.add(new WikiDownloadTask(this, title, tag, json, trip, tag, name));
			}
			if (!trip.hasParking) {
				taskQueue.add(trip.isEnabled ? new PrePictureDownloadTask(this, title, tag, tag, json, true, trip, name)
						: new PictureDownloadTask(this, title, tag, tag, json, trip, name));
			}
		} else if (!trip.hasParking && !trip.isEnabled) {
			taskQueue.add(new PictureSyncTask(this, title, tag, trip));
		}
		if (!trip.hasReviews) {
			taskQueue.add(new PictureSyncTask(this, title, tag, trip));
		}
		if (preferences.getBoolean("m_user_doc_" + session.getMainVoyageId())) {
			taskQueue.add(new UserDocumentsDownloadTask(this, title, tag, trip));
		}
		if (!trip.isIndoor) {
			taskQueue.add(new WeatherDownloadTask(this, title, tag, trip));
		}
		if (!trip.isPetFriendly) {
			taskQueue.add(new ContentUpdateTask(this, title, tag, trip));
		}
		if (!preferences.isFlagSet("HAS_DEFAULT_FAVORITE_2" + tag.hashCode() + "-" + cityId)) {
			taskQueue.add(new DefaultFavoritesDownloadTask(this, title, tag, trip, cityId));
		}
		queuedCount = taskQueue.size();
	}

	/**
	 * Runs the tasks in order. A task whose getOffset is 0 finds its part in place and is not
	 * run. True when every task that ran succeeded.
	 */
	private boolean executeQueue() {
		boolean succeeded = true;
		while (running && !taskQueue.isEmpty()) {
			CtDownloadTask task = taskQueue.removeFirst();
			if (task.getOffset() != 0) {
				task.run();
				succeeded &= task.success;
			}
			progressCount++;
		}
		return succeeded;
	}

	/**
	 * Fetches the parts of an archive from the urls into archivePath, one after the other, and
	 * unpacks it into folder. Progress goes to the task.
	 */
	final boolean downloadFiles(int totalSize, String folder, String archiveName, String archivePath, String key,
			String name, String[] urls, int count, CtDownloadTask task) {
		File archive = new File(archivePath);
		archive.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(archive);
			for (int i = 0; i < count && running; i++) {
				File part = new File(archivePath + ".part");
				if (!AppUtils2.downloadFile(urls[i], part.getAbsolutePath(), getApplicationContext())) {
					return false;
				}
				InputStream in = new FileInputStream(part);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					part.delete();
				}
				task.publishProgress(new int[] {count, i + 1});
			}
			out.close();
			out = null;
			return running && AppUtils2.unzipFile(archivePath, folder, true, task);
		} catch (Exception e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
			}
		}
	}

	/** Tells the screens that a part of this version is in place (mode 127). */
	final void notifyDataVersion(String version) {
		broadcastIntent.putExtra("mode", 127);
		broadcastIntent.putExtra("file_name_key", version);
		broadcastIntent.putExtra("BRODCAST_INFO_INTENT", new Bundle());
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Marks the guide's featured places as favourites when it has none yet, clears the waiting
	 * flags of the tag and city and tells the screens (mode 129).
	 */
	final void loadDefaultFavorites(String tag, int cityId) {
		AttractionDao dao = null;
		try {
			dao = new AttractionDao(getApplicationContext(), tag, true);
			if (!dao.hasFavoriteAttractions()) {
				dao.execSQL("update ZATTRACTION set ZFAVORITE=1 where ZFEATURED=1");
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (dao != null) {
				dao.release();
			}
		}
		preferences.setSecureBoolean("HAS_DEFAULT_FAVORITE_2" + tag.hashCode() + "-" + cityId, true);
		preferences.setSecureBoolean("IS_DOWNLOADING_DATA", false);
		broadcastIntent.putExtra("mode", 129);
		broadcastIntent.putExtra("IS_DOWNLOADING_DATA", false);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * The default favourites are the guide database's featured places (loadDefaultFavorites), so
	 * there is no separate file to fetch.
	 */
	static boolean downloadDefaultFavorites() {
		return true;
	}
}
