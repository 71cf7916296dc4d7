/*
 * Prepares local guide data and drives the download flow before the guide opens. onSetup applies
 * the saved locale, binds the views and calls prepareAppData, which migrates old storage on a
 * background thread and then starts DownloadManadgerIntentService with action 4. Download
 * callbacks switch between the progress layout and the cancel button. onDownloadComplete checks
 * the files on disk, calling cancelDownload when they fall short, before launchDownloadService
 * opens the database and hands off to GuideNavigator. Error dialogs, settings returns and retries
 * all lead back into prepareAppData or onDownloadComplete.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.NotificationDatabase;
import com.velbevik.dao.services.DownloadManadgerIntentService;
import com.velbevik.model.PoiFilter;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.FontLoader;
import com.velbevik.util.MapInitializer;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;
import com.skobbler.ngx.SKPrepareMapTextureListener;
import com.skobbler.ngx.packages.SKPackageManager;

import java.io.File;
import java.util.ArrayList;

public class GuideContainerSplashScreenActivity extends
		AbstractMtripServiceProgressActivity {

	/**
	 * Progress layout, GONE after setup; it is shown during progress or on a mode 123 or 124
	 * intent, and hidden while the download service launches or on download state 5.
	 */
	private View mainDlLayout;

	/**
	 * Spinner shown while the download service is being started, and hidden once the guide opens
	 * or the progress layout appears.
	 */
	View waitingProgressBar;

	/**
	 * Created with this activity and released in onDestroy.
	 */
	private Handler handler = new SplashHandler(this);

	/**
	 * Shown on download state 5 and hidden while progress arrives; a click goes to onCancelClick,
	 * which rechecks the connection and the files.
	 */
	private View cancelButton;

	@Override
	public boolean isBillingDisabled() {
		return super.isBillingDisabled();
	}

	@Override
	protected void launchDownloadService() {
		// Reached from onDownloadComplete once the file check passes; the session is initialised
		// first so the status report carries its id.
		SessionUtils.initSession(getApplicationContext());
		checkStatus("user", "download_destination", SessionUtils.getSessionId());
		if (mainDlLayout != null) {
			// Hides the progress layout so only the spinner shows while the database opens.
			mainDlLayout.setVisibility(View.INVISIBLE);
		}
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Context appContext = getApplicationContext();
					SessionUtils.initSession(getApplicationContext());
					// An AttractionDao is built for the current session id and stored in
					// AppPreferences as the database.
					AttractionDao db = new AttractionDao(appContext,
							SessionUtils.getSessionId());
					AppPreferences.getInstance(getApplicationContext())
							.setDatabase(db);
					settings.resetBoolean("KY_KEY_SCROLL_STATE");
				} catch (Exception e) {
					// Failures are only logged and the task still returns false, so onPostExecute
					// goes on to open the guide either way.
					AppUtils.logException(e, false);
				}
				return false;
			}

			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected void onPostExecute(Boolean acquired) {
				super.onPostExecute(acquired);
				// The null check also skips the UI work after onDestroy, since that clears the
				// view fields.
				if (waitingProgressBar != null && !isFinishing()) {
					waitingProgressBar.setVisibility(View.INVISIBLE);
					new GuideFirstTimeTask(GuideContainerSplashScreenActivity.this).execute();
					GuideNavigator.getInstance().openGuide(GuideContainerSplashScreenActivity.this);

				}

			}
		}.execute();
	}

	@Override
	protected void onDownloadComplete() {
		SessionUtils.initSession(getApplicationContext());
		// The session id is read once on the UI thread and captured for the background check.
		final String sess = SessionUtils.getSessionId();
		new AsyncTask<Void, Void, PoiFilter>() {

			@Override
			protected PoiFilter doInBackground(Void... params) {
				PoiFilter filter = null;
				try {
					// Builds a PoiFilter from the session's files on disk and the ad-free flag; an
					// exception leaves the result null.
					filter = MtripDataHandlerHelper.getFileCheckingStatus(
							getApplicationContext(), sess, isAdFree(), -1);
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				return filter;
			}

			@Override
			protected void onPostExecute(PoiFilter result) {
				super.onPostExecute(result);
				if (isFinishing()) {
					return;
				}
				// There are three outcomes: null shows the download error; a filter that does not
				// match all and is incomplete only calls cancelDownload and stops; otherwise a
				// non-matching filter still calls cancelDownload first, and launchDownloadService
				// always follows.
				if (result == null) {
					showDownloadError(null);
				} else if (!result.matchesAll() && result.isIncomplete()) {
					cancelDownload();
				} else {
					if (!result.matchesAll()) {
						cancelDownload();
					}
					launchDownloadService();
				}
			}

		}.execute();

	}

	@Override
	public void handleBroadcastIntent(Intent intent) {
		super.handleBroadcastIntent(intent);
		if (intent != null) {
			boolean finishing = isFinishing();
			// A missing view or a finishing activity skips the update.
			boolean skip = mainDlLayout == null | finishing | waitingProgressBar == null;
			if (!skip) {
				int mode = intent.getIntExtra("mode", -1);
				if (mode == 124
						|| mode == 123) {
					// The layout is revealed only if it is not already visible, so repeated
					// intents with modes 123 or 124 change nothing.
					if (mainDlLayout.getVisibility() == View.INVISIBLE
							|| mainDlLayout.getVisibility() == View.GONE) {
						mainDlLayout.setVisibility(View.VISIBLE);
						waitingProgressBar.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	@Override
	public void onPageSelected(int messageResId, String tag) {
		try {
			switch (messageResId) {
			// The generic error, 1447 and 2111 send an error report tagged with the id, two
			// underscores and the session id, such as "2111__" plus the id; 2111 is the id the
			// map-texture failure dialog uses. Other ids go to the superclass.
			case R.string.An_error_has_occured__please_try_later:
			case 1447:
				GuideNavigator.getInstance();
				SessionUtils.initSession(getApplicationContext());
				GuideNavigator.sendErrorReport(this, messageResId + "__"
						+ SessionUtils.getSessionId());
				break;
			case 2111:
				GuideNavigator.getInstance();
				SessionUtils.initSession(getApplicationContext());
				GuideNavigator.sendErrorReport(this, messageResId + "__"
						+ SessionUtils.getSessionId());
				break;
			default:
				super.onPageSelected(messageResId, tag);
				break;
			}
		} catch (Exception e) {
			// Exceptions from reporting are logged rather than thrown.
			AppUtils.logException(e, false);
		}
	}

	@Override
	public void onPageAction(int action, String tag) {
		switch (action) {
		// The generic error and the 2111 dialog both retry by running prepareAppData again from
		// the start.
		case R.string.An_error_has_occured__please_try_later:
			prepareAppData();
			break;
		case 2111:
			prepareAppData();
			break;
		default:
			super.onPageAction(action, tag);
			break;
		}
	}

	@Override
	public void onLocationCheckRequired() {
		finish();

	}

	@Override
	public boolean shouldRegisterLocalReceiver() {
		return false;
	}

	@Override
	public void onIntentHandled(Intent intent) {
		if (intent != null) {
			boolean finishing = isFinishing();
			boolean skip = mainDlLayout == null | finishing;
			if (!skip) {
				final int mode = intent.getIntExtra("mode", -1);
				if (mode == 124
						|| mode == 123) {
					if (mainDlLayout.getVisibility() == View.INVISIBLE
							|| mainDlLayout.getVisibility() == View.GONE) {
						mainDlLayout.setVisibility(View.VISIBLE);
						waitingProgressBar.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		switch (requestCode) {
		// 1447 ends in cancelDownload through onSettingsReturn; 116 reruns the cancel-button path.
		case 1447:
			onSettingsReturn();
			break;
		case 116:
			onCancelClick();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public boolean isAdFree() {
		return super.isAdFree();
	}

	@Override
	public void onSettingsReturn() {
		cancelDownload();

	}

	@Override
	protected void cancelDownload() {
		Context appContext = getApplicationContext();
		// The session is initialised before its id, extra flag and key are read and passed to
		// copyAssetIfMissing.
		SessionUtils.initSession(appContext);
		String sess = SessionUtils.getSessionId();
		boolean ncp = SessionUtils.getSessionExtra(appContext);
		String key = SessionUtils.getSessionKey(appContext);
		MtripDataHandlerHelper.copyAssetIfMissing(this, sess, ncp, key);
	}

	@Override
	public void onWirelessSettingsReturn() {
		// A retry needs a connection; when ensureInternetConnected returns false, nothing more
		// happens here.
		boolean connected = ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet);
		if (connected) {
			onDownloadComplete();
		}
	}

	@Override
	public void onDownloadErrorCancel() {
		// Cancelling the error closes the splash with RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onDownloadErrorTryAgain() {
		boolean connected = ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet);
		if (connected) {
			onDownloadComplete();
		}
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		switch (newState) {
		// State 5 hides progress and offers the cancel button; every state, 5 included, still
		// reaches the superclass afterwards.
		case 5:
			if (mainDlLayout != null) {
				mainDlLayout.setVisibility(View.INVISIBLE);
			}
			if (cancelButton != null) {
				cancelButton.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
		super.onDownloadStateChanged(newState);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Each progress update restores the layout and hides the cancel button before the
		// superclass handles it.
		if (mainDlLayout != null) {
			mainDlLayout.setVisibility(View.VISIBLE);
		}
		if (cancelButton != null) {
			cancelButton.setVisibility(View.INVISIBLE);
		}
		super.onDownloadProgress(progress);
	}

	@Override
	public void onPageClosed(int messageResId) {
		switch (messageResId) {
		// The generic error dialog closes without superclass handling.
		case R.string.An_error_has_occured__please_try_later:
			// Do Nothing
			break;
		default:
			super.onPageClosed(messageResId);
		}

	}

	@Override
	public void onRetryDownload() {
		// Unlike the try-again paths, this runs the file check with no connectivity check.
		onDownloadComplete();
	}

	@Override
	public void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		// The saved locale is applied to the resources before the views are bound, so strings read
		// afterwards use the chosen language.
		conf.locale = AppPreferences.getLocale(getApplicationContext());
		res.updateConfiguration(conf, res.getDisplayMetrics());
		waitingProgressBar = findViewById(R.id.waitingPB);
		mainDlLayout = findViewById(R.id.mainDlLL);
		mainDlLayout.setVisibility(View.GONE);
		cancelButton = findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuideContainerSplashScreenActivity.this.onCancelClick();
			}
		});
		// Preparation starts only after every view is bound, because its onPostExecute shows the
		// spinner.
		prepareAppData();
	}

	private void prepareAppData() {

		// The file work runs off the UI thread; any exception is logged and the download service
		// still starts in onPostExecute.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Context context = getApplicationContext();
					org.mapsforge.b.a.a_2.b().a(true);
					FontLoader.dejaVuSansCondensedFont(context);
					FontLoader.dejaVuSansCondensedBoldFont(context);

					AppUtils2.deleteRecursive(org.mapsforge.android.maps.b.a_2.a(context));
					// Migration runs only when the app was updated and still needs it, and it ends
					// with setMigrationDone.
					if (AppPreferences.isAppUpdated(context)
							&& AppPreferences.needsMigration(context)) {
						// move the old external data folder into the app data folder
						File externalFolder = new File(Environment
								.getExternalStorageDirectory() + "/mtrip");
						if (externalFolder.exists()) {
							File internalFolder = new File(StoragePaths
									.getInstance(context).getAppDataDir());
							// A rename is tried first; File.renameTo can fail, for example across
							// file systems, and then the folder is copied instead, skipping
							// ".DS_Store" entries.
							boolean isMoved = externalFolder
									.renameTo(internalFolder);
							if (!isMoved) {
								ArrayList<String> filters = new ArrayList<String>();
								filters.add(".DS_Store");
								AppUtils2.copyDirectory(externalFolder,
										internalFolder, filters);
							}
						}
						SessionUtils.initSession(getApplicationContext());
						String sessionId = SessionUtils.getSessionId();
						final File routeFile = new File(
								StoragePaths.getInstance(context)
										.getRouteFile(sessionId));
						// The route file is removed recursively, but the data V3 directory goes
						// through File.delete, which only succeeds on an empty directory.
						AppUtils2.deleteRecursive(routeFile);
						File folder = new File(StoragePaths.getInstance(
								context).getDataV3Dir(sessionId));
						folder.delete();
						AppPreferences.setMigrationDone(context);
					}
					// After an update the notification database is opened and closed again;
					// finally closes it even when open throws.
					if (AppPreferences.isAppUpdated(context)) {
						NotificationDatabase ndb = null;
						try {
							ndb = new NotificationDatabase(context);
							ndb.open();
						} catch (Exception e) {
							AppUtils.logException(e, false);
						} finally {
							if (ndb != null) {
								ndb.close();
							}
						}
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				return null;
			}

			protected void onPostExecute(Boolean acquired) {
				if (isFinishing()) {
					return;
				}
				if (waitingProgressBar != null) {
					waitingProgressBar.setVisibility(View.VISIBLE);
				}
				SessionUtils.initSession(getApplicationContext());
				String sessionKey = SessionUtils.getSessionId();
				boolean ncp = SessionUtils.getSessionExtra(getApplicationContext());
				// The service gets action 4, the session id under
				// "BCD_DL_HACK_FOR_CHINESE_CARACTER" and the session extra flag under
				// "BCD_DL_NCP"; the map texture listener builds the same intent.
				Intent launchDlMngrIntent = new Intent(
						GuideContainerSplashScreenActivity.this,
						DownloadManadgerIntentService.class);
				launchDlMngrIntent
						.putExtra("action", 4);
				launchDlMngrIntent.putExtra(
						"BCD_DL_HACK_FOR_CHINESE_CARACTER",
						sessionKey);
				launchDlMngrIntent
						.putExtra("BCD_DL_NCP", ncp);
				startService(launchDlMngrIntent);

			}
		}.execute();
	}

	@Override
	public void onLocationResult(int mode, int requestCode, Location location) {

	}

	@Override
	public void onCancelClick() {
		// The cancel button rechecks the connection and then reruns the file check.
		boolean connected = ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet);
		if (connected) {
			onDownloadComplete();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing these fields makes the null checks in the async callbacks skip UI work after
		// destruction.
		mainDlLayout = null;
		handler = null;
		cancelButton = null;
		waitingProgressBar = null;
		mapTexturesListener = null;
	}

	/**
	 * On success, initialises the maps in the background and, if migration is pending, deletes the
	 * offline package named for the session before starting the download service as prepareAppData
	 * does.
	 */
	private SKPrepareMapTextureListener mapTexturesListener = new SKPrepareMapTextureListener() {

		@Override
		public void onMapTexturesPrepared(boolean success) {
            if (isFinishing()) {
				return;
			}

			if (success) {
				new AsyncTask<Void, Void, Boolean>() {

					protected Boolean doInBackground(Void... voids) {
						try {
							MapInitializer.initialize(getApplicationContext(),
									true);
							if (AppPreferences
									.needsMigration(getApplicationContext())) {

								SKPackageManager manager = SKPackageManager
										.getInstance();
								SessionUtils
										.initSession(getApplicationContext());
								String packageName = MtripDataHandlerHelper
										.getPackageInfoName(
												SessionUtils.getSessionId(),
												getApplicationContext());
								manager.deleteOfflinePackage(packageName);
							}

						} catch (Exception e) {
							AppUtils.logException(e, false);
						} finally {
							// Runs in finally, so migration is marked done even when
							// initialisation or the package deletion throws.
							AppPreferences
									.setMigrationDone(getApplicationContext());
						}
						return null;
					}

					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (waitingProgressBar != null) {
							waitingProgressBar.setVisibility(View.VISIBLE);
						}
						SessionUtils.initSession(getApplicationContext());
						String sessionKey = SessionUtils
								.getSessionId();
						boolean ncp = SessionUtils
								.getSessionExtra(getApplicationContext());
						Intent launchDlMngrIntent = new Intent(
								GuideContainerSplashScreenActivity.this,
								DownloadManadgerIntentService.class);
						launchDlMngrIntent
								.putExtra(
										"action",
										4);
						launchDlMngrIntent
								.putExtra(
										"BCD_DL_HACK_FOR_CHINESE_CARACTER",
										sessionKey);
						launchDlMngrIntent
								.putExtra(
										"BCD_DL_NCP",
										ncp);
						startService(launchDlMngrIntent);
					}
				}.execute();
			} else {
				GuideNavigator.getInstance();
				// Failure shows a dialog with id 2111, which onPageSelected reports and
				// onPageAction answers by rerunning prepareAppData.
				GuideNavigator.showDialog(
						GuideContainerSplashScreenActivity.this,
						getString(R.string.Contact_us),
						getString(R.string.try_again),
						getString(R.string.Application_error___Please_try_again___If_it_continues_please_contact_mTrip_s_support_at_STRING),
						2111);
			}
		}
	};

}
