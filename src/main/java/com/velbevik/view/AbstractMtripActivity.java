/*
 * Base screen class that wires activity lifecycle to two local broadcast channels and a set of
 * helpers that are built on first use. Broadcasts are routed by their integer "mode" extra. One
 * receiver turns them into service-error handling, session setup, dialogs or handler messages. The
 * other turns them into location results or Google Play Services resolutions, started with request
 * code 55, whose outcome onActivityResult stores in preferences. onResume also starts
 * AutoSyncManadgerIntentService with flags taken from the concrete screen type, and onDestroy
 * shuts the image loader down and, when isPersistent() holds, closes the journal database and
 * releases the trip DAO.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.CachedBitmapLoader;
import com.velbevik.dao.JournalDatabase;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.osm.items.MapArea;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.storage.StoragePaths;
import com.velbevik.task.ImportListener;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.browse.AbstractGuideBrowserListActivityNew;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.dialog.SharePromptDialogFragment;
import com.velbevik.view.journal.GuideTripJournalActivity;
import com.velbevik.view.journal.GuideTripJournalMainActivity;
import com.velbevik.view.map.AbstractGuideBrowserMapActivity;
import com.velbevik.view.map.LocateOnMapActivity;
import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.trip.TripGeniusActivity;
import com.reor_global.barbados.guide.R;

import java.io.File;

/**
 * Base activity that listens for local broadcasts only while resumed. "com.velbevik.dl2" is listened
 * for when isInAppBillingAllowed() is true, and "com.velbevik.dl3" when shouldRegisterLocalReceiver()
 * is true. Helpers are created lazily and released in onDestroy.
 */
public abstract class AbstractMtripActivity extends AbstractMtripParseActivity implements ImportListener {

	/**
	 * Shared by getImageLoader and createUiComponent, which both build it only while it is null.
	 * onDestroy clears its caches, shuts it down and nulls it, so a later getImageLoader call
	 * makes a fresh loader.
	 */
	public ImageLoader uiComponent;
	protected CachedBitmapLoader locationDataCache;
	protected JournalDatabase tripDataManager;
	protected TripDao localDatabase;
	/**
	 * Set in onSetup from the concrete screen type.
	 */
	private boolean isLocationAware;
	private IntentFilter dl2Filter = new IntentFilter("com.velbevik.dl2");
	protected boolean autoSyncEnabled = false;

	/**
	 * Ignores messages once the screen is finishing, then hands the intent to the overridable
	 * handleBroadcastIntent.
	 */
	private BroadcastReceiver dl2Receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context con, Intent input) {
			if (AbstractMtripActivity.this.isFinishing()) {
				return;
			}
			handleBroadcastIntent(input);
		}
	};

	/**
	 * Dispatches on the "mode" extra. A missing extra reads as -1, which, like every unlisted
	 * mode, falls to the default branch and does nothing. The isFinishing check is repeated so
	 * that direct callers get the same guard as the receiver.
	 */
	protected void handleBroadcastIntent(Intent input) {
		if (AbstractMtripActivity.this.isFinishing()) {
			return;
		}
		switch (input.getIntExtra("mode", -1)) {	
		case 121:			
			new StringBuilder("CALL OFF FINISH IN ").append(this.getClass().toString())
					.append(".ON_SERVICE_FINISH_WITH_ERROR() ");
			AppUtils.traceServiceError();
			// Result code -9 is set before finish() so the calling activity receives it together
			// with the close.
			AbstractMtripActivity.this.setResult(-9);
			AbstractMtripActivity.this.finish();
			break;		
		case 122:
			// The session is initialised first so that the id, name and token read for the asset
			// copy come from it.
			SessionUtils.initSession(getApplicationContext());
			MtripDataHandlerHelper.copyAssetIfMissing(AbstractMtripActivity.this,
					SessionUtils.getSessionId(), 
					SessionUtils.getSessionName(getApplicationContext()), 
					SessionUtils.getSessionToken(getApplicationContext()));
			break;
		case 130:
			showSettingsDialog(input.getStringExtra("BRODCAST_INFO_INTENT"));
			break;
		case 131:			
			showDownloadError(input);
			break;
		case 1321:
			GuideNavigator.getInstance().openAds(AbstractMtripActivity.this);
			break;
		case 1322:
			// Modes 1322 and 1323 are forwarded unchanged, with the same number, as handler
			// messages.
			sendHandlerMessage(1322);
			break;
		case 1323:
			sendHandlerMessage(1323);
			break;
		case 1324:
		{
			try {
				SharePromptDialogFragment.showSharePrompt(getSupportFragmentManager());
			} catch (IllegalStateException e) {
				// the fragment manager may already have saved its state
			}

			break;
		}
		default:
			break;
		}
	}

	/**
	 * Called before a location service resolution is handled; subclasses may override.
	 */
	public void onGeofenceCheck() {
	}

	private IntentFilter dl3Filter = new IntentFilter("com.velbevik.dl3");

	/**
	 * Every failure inside is caught and logged, including a cast of the extra to Location, so a
	 * malformed broadcast does not escape onReceive.
	 */
	private BroadcastReceiver dl3Receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context con, Intent intent) {
			try {
				if (intent != null) {
					new StringBuilder("starting dealing with BroadcastReceiver in AbstractMtripLocationFragment ")
							.append(intent.getIntExtra("mode", -1));
					AppUtils.traceBroadcast();
				}
				if (AbstractMtripActivity.this.isFinishing()) {
					return;
				}
				if (intent != null) {
					// Mode 233542343 carries a ConnectionResult or Status instead of a location.
					// If either has a resolution, it is started with request code 55, which
					// onActivityResult handles. Otherwise its message is sent as an error report,
					// or the parcel's toString() when that message is blank.
					if(intent.getIntExtra("mode", -1) == 233542343) {
						onGeofenceCheck();
						Parcelable parcelableExtra = intent.getParcelableExtra("BRODCAST_INFO_INTENT");
						if(parcelableExtra != null) {
							if(parcelableExtra instanceof ConnectionResult) {
								ConnectionResult result = (ConnectionResult) parcelableExtra;
								if(result.hasResolution()) {									
									result.startResolutionForResult(
											AbstractMtripActivity.this, 
											55);
								} else if (!AppUtils.isBlankString(result.getErrorMessage())) {
									GuideNavigator.sendErrorReport((Activity) AbstractMtripActivity.this, result.getErrorMessage());
								} else {
									GuideNavigator.sendErrorReport((Activity) AbstractMtripActivity.this, parcelableExtra.toString());
								}
							} else if(parcelableExtra instanceof Status) {
								Status status = (Status)parcelableExtra;
								if(status.hasResolution()) {									
									((Status)parcelableExtra).startResolutionForResult(
											(Activity)AbstractMtripActivity.this, 
											55);
								} else if (!AppUtils.isBlankString(status.getStatusMessage())) {
									GuideNavigator.sendErrorReport((Activity) AbstractMtripActivity.this, status.getStatusMessage());
								} else {
									GuideNavigator.sendErrorReport((Activity) AbstractMtripActivity.this, parcelableExtra.toString());
								}
							}
						}
					} else {													
						// Any other mode passes the mode, the request code (default -1) and the
						// optional Location extra. An extra that is present but not a Location
						// throws ClassCastException, which is caught below.
						onLocationResult(
								intent.getIntExtra("mode", -1),
								intent.getIntExtra("LOCATION_SERVICE_REQUEST_CODE", -1),
								intent.hasExtra("BRODCAST_INFO_INTENT") ? 					
										(Location)intent.getParcelableExtra("BRODCAST_INFO_INTENT") :					
											null);
					}
				} else {
					// A null intent still reaches subclasses, with -1 for both codes and no
					// location.
					onLocationResult(-1, -1, null);
				}
			} catch(Exception e) {
				AppUtils.logException(e, false);
			}
		}
	};

	@Override
	protected void onPause() {
		if (uiComponent != null) {
			uiComponent.stopped = false;
		}
		super.onPause();
		// Unregisters using the same predicates onResume used to register. isInAppBillingAllowed
		// must therefore also keep its value between onResume and onPause.
		if(shouldRegisterLocalReceiver()) {    	
			LocalBroadcastManager
			.getInstance(getApplicationContext()).unregisterReceiver(dl3Receiver);
		}
		if (isInAppBillingAllowed()) {
			LocalBroadcastManager
			.getInstance(getApplicationContext()).unregisterReceiver(dl2Receiver);
		}
	}

	/**
	 * Defaults to false. Subclasses return true to receive "com.velbevik.dl3" broadcasts, and must
	 * return the same value in onResume and onPause.
	 */
	public boolean shouldRegisterLocalReceiver() {
		return false;		
	}

	@Override
	protected void onResume() {
		new DebugLog(this.getClass().toString() + "-onResume.hasLocationFeature");
		if (uiComponent != null) {
			uiComponent.stopped = false;
		}
		// dl3 is registered before super.onResume and dl2 after it. dl2 is registered through the
		// activity context, while dl3 and both unregistrations use the application context.
		if(shouldRegisterLocalReceiver()) {    	
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(dl3Receiver, dl3Filter);
		}
		new StringBuilder().append(this.getClass().toString()).append("-onResume.onResume");
		super.onResume();			 		
		new StringBuilder().append(this.getClass().toString()).append("-onResume.canRegisterToUpdate");
		if (isInAppBillingAllowed()) {
			LocalBroadcastManager.getInstance(this).registerReceiver(dl2Receiver, dl2Filter);
			new StringBuilder().append(this.getClass().toString()).append("-onResume.instanceof");
			// No sync request is sent from the in-app purchase or splash screens, or while a
			// download is running.
			if (!(this instanceof GuideIAMtripActivity) 
					&& !(this instanceof GuideContainerSplashScreenActivity)
					&& !isDownloadInProgress()) {
				
				// Each flag is a plain type test on this screen. They travel as extras action3,
				// action6, action7 and action4 next to action 6, and the service decides what to
				// do with them.
				boolean isReadytoDownload = !(this instanceof AbstractMtripProgressActivity) && !(this instanceof AbstractGuideHtmlPoiActivity) && 
					!(this instanceof AbstractGuideBrowserListActivityNew) && !(this instanceof AbstractGuideBrowserMapActivity);
				
				boolean isGuideMorePanelAndActivity = (this instanceof GuideActivity) || (this instanceof MorePanelListActivity);
				
				boolean isDownloadInterests = (this instanceof TripActivity) 
						|| (this instanceof MyTripActivity)
						|| (this instanceof GuideActivity)
						|| (this instanceof MorePanelListActivity)
						|| (this instanceof MoreSettingsActivity)
						|| (this instanceof TripGeniusActivity)
						;
				new StringBuilder().append(this.getClass().toString()).append("-onResume.canShowPopUpUpdate");

				boolean canHideDialog = (this instanceof GuideActivity) 
						|| (this instanceof MorePanelListActivity) 
						|| (this instanceof GuideRateReviewActivity)
						|| (this instanceof AbstractGuideBrowserListActivityNew);
				new StringBuilder().append(this.getClass().toString()).append("-onResume.checkGuideInfo");
				if(this != null) {
					try {
						// A failure to start the service is logged rather than thrown, so onResume
						// still completes.
						Intent intent = new Intent(this, AutoSyncManadgerIntentService.class);
						intent.putExtra("action", 6);
						intent.putExtra("action3", isReadytoDownload);
						intent.putExtra("action6", isGuideMorePanelAndActivity);
						intent.putExtra("action7", isDownloadInterests);
						intent.putExtra("action4", canHideDialog);
						startService(intent);
					} catch(Exception e) {
						AppUtils.logException(e, false);
					}
				}
			}
		}   
	}

	/**
	 * Subclasses take over back navigation here, because onBackPressed calls this instead of
	 * super.
	 */
	public abstract void onLocationCheckRequired();

	@Override
	public void onBackPressed() {
		try {
			new DebugLog("onBackPressed:" + this.getClass().toString());
			onLocationCheckRequired();
		} catch(Exception e) {
			AppUtils.logException(e, false);
			GuideNavigator.getInstance().openSplashScreenFinish(AbstractMtripActivity.this);
		}
	}

	@Override
	public boolean onSearchRequested() {
		// On the guide, trip, journal and trip-genius screens, the app's own POI search opens and
		// false is returned. Every other screen returns true without calling super or opening
		// anything.
		if (this instanceof GuideActivity || this instanceof MyTripActivity || 
				this instanceof GuideTripJournalActivity || this instanceof GuideTripJournalMainActivity ||
				this instanceof TripGeniusActivity) {
			GuideNavigator.getInstance().openSearchPoi(this);
			return false;
		}
		return true;
	}

	@Override
	public final AttractionDao getDatabase() {
		// Not kept in a field; each call asks AppPreferences for the AttractionDao.
		return AppPreferences.getInstance(getApplicationContext()).getAttractionDao(getApplicationContext());
	}

	public final ImageLoader getImageLoader() {
		// Goes through the overridable createUiComponent only while the field is null, so a
		// subclass's factory runs once until onDestroy clears the loader.
		if (uiComponent == null) {
			uiComponent = createUiComponent();
		}
		return uiComponent;
	}

	/**
	 * True when the guide's pictures are unpacked on this device, so they are shown from there.
	 */
	public final boolean useLocalPictures() {
		return new File(StoragePaths.getInstance(getApplicationContext()).getActivePicturesDir(getApplicationContext())).isDirectory();
	}

	/**
	 * Also assigns the field itself, so a direct call returns the existing loader rather than
	 * building a second one.
	 */
	protected ImageLoader createUiComponent() {
		if (uiComponent == null) {
			uiComponent = new ImageLoader();
		}
		return uiComponent;
	}

	public final boolean ensureFeatureEnabled() {
		// Passes 2L to hasFreeExternalSpace. When that fails, the offline storage dialog is shown
		// and false is returned.
		if (AppUtils.hasFreeExternalSpace(2L)) {
			return true;
		}
		GuideNavigator.getInstance().showOfflineStorageDialog((FragmentActivity) this);
		return false;
	}

	public final CachedBitmapLoader getLocationDataCache() {
		if (locationDataCache == null) {
			locationDataCache = new CachedBitmapLoader();
		}
		return locationDataCache;
	}

	public final JournalDatabase getTripDataManager() {
		if (tripDataManager == null) {
			// Captures the AttractionDao returned by getDatabase() at first use and keeps it until
			// onDestroy closes and nulls this manager.
			tripDataManager = new JournalDatabase(getApplicationContext(), getDatabase());
		}
		return tripDataManager;
	}

	@Override
	public void onImportStarted(final int tripId) {
		// Import start and finish both use code 93: a handler message on start and a progress
		// message on finish. sendAuthEmail wraps its request in the same pair.
		sendHandlerMessage(93);
	}

	@Override
	public void onImportFinished(final Integer tripId, final Integer status, final String statusMessage) {
		sendProgressMessage(93);
	}

	public abstract void onLocationResult(int action, int result, Location location);

	@Override
	public void onPageAction(final int action, final String result) {
		super.onPageAction(action, result);
		// Action 3 retries the download after the parent has handled the action.
		if (action == 3) {
			onRetryDownload();
		}
	}

	@Override
	public void onPageSelected(final int action, final String result) {
		super.onPageSelected(action, result);
		// Action 439 closes the screen. Action 3 opens a mail composer whose subject is the guide
		// title plus the session id and whose body is the result text. If no app handles
		// ACTION_SENDTO, the ActivityNotFoundException is logged.
		if (action == 439) {
			finish();
		}
		if (action == 3) {
			try {
				final Intent contactIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", "admin@company.example", null));
				final String emailSubject = getString(R.string.Guide);
				SessionUtils.initSession(getApplicationContext());
				contactIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject
						+ " " + SessionUtils.getSessionId());
				contactIntent.putExtra(Intent.EXTRA_TEXT, result);
				startActivity(contactIntent);
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}

	/**
	 * Returns false only when the DAO or the location is null, or when the location falls outside
	 * the guide's bounding box. A null box or any exception counts as arrived and returns true.
	 * With showAlert false, the check runs without showing a dialog.
	 */
	public final boolean checkArrival(Location location, AttractionDao db, boolean showAlert) {
		try {
			if (db == null || location == null) {
				return false;
			}
			MapArea area = db.getOrCreateBoundingBox(true, true);
			if (area != null) {
				if (!area.containsLocation(location)) {
					if (showAlert) {
						GuideNavigator.showOkDialog(
								AbstractMtripActivity.this,
								getString(R.string.It_appears_that_you_have_not_arrived_at_your_destination_yet___This_feature_will_be_enabled_once_you_reach_your_destination__));
					}
					return false;
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return true;
	}

	/**
	 * Runs the account email request on a background thread, between handler message 93 before it
	 * and progress message 93 after it. The result is read as an Integer: 200 reports the email as
	 * sent, -1 shows the connection-failure message, and any other code reports that the address
	 * matched no account.
	 */
	protected final void sendAuthEmail(final String email) {
		(new AsyncTask() {
			@Override
			protected final void onPreExecute() {
				sendHandlerMessage(93);
			}

			@Override
			protected final Object doInBackground(Object[] params) {
				return new AuthService(getApplicationContext(), getDatabase())
				.sendAccountEmail(email, getApplicationContext());
			}

			@Override
			protected final void onPostExecute(Object param) {
				Integer statusCode = (Integer) param;
				sendProgressMessage(93);
				if (statusCode.intValue() == 200) {
					GuideNavigator.sendErrorReport(
							AbstractMtripActivity.this,
							getString(
									R.string.An_email_with_your_authentication_information_has_been_sent_to_STRING,
									email));
				} else if (statusCode.intValue() != -1) {
					GuideNavigator.sendErrorReport(
							AbstractMtripActivity.this,
							getString(
									R.string.The_email_address_STRING_does_not_match_any_account___Please_enter_the_email_associated_to_your_account,
									email));
				} else {
					showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
				}
			}
		}).execute(new Void[0]);
	}

	@Override
	public final boolean checkInternetConnection() {
		return ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet);
	}

	@Override
	public final android.content.Context getContext() {
		return getApplicationContext();
	}

	@Override
	public final boolean isCancelled() {
		return isFinishing();
	}

	public final TripDao getLocalDatabase() {
		if (localDatabase == null) {
			localDatabase = new TripDao(getApplicationContext());
		}
		return localDatabase;
	}

	@Override
	public final void onBillingDisconnected(final String error) {
	}

	/**
	 * When false, onDestroy leaves the bitmap cache, journal database and trip DAO open and
	 * referenced.
	 */
	protected boolean isPersistent() {
		return true;
	}

	/**
	 * True for screens that show a place's picture through the plain guide display rather than
	 * the display with options; none does by default.
	 */
	public boolean isSimpleDisplay() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (uiComponent != null) {		
			uiComponent.clearCaches();
			uiComponent.shutdown();		
			uiComponent = null;		
		}
		// Receivers and filters are dropped after super.onDestroy. onPause has already
		// unregistered them, since it always runs before onDestroy.
		dl2Filter = null;
		dl2Receiver = null;
		dl3Receiver = null;
		dl3Filter = null;
		if (isPersistent()) {
			if (locationDataCache != null) {
				locationDataCache = null;
			}
			if (tripDataManager != null) {
				tripDataManager.close();
				tripDataManager = null;
			}
			if (localDatabase != null) {
				localDatabase.release();
				localDatabase = null;
			}
		}

	}

	@Override
	protected void onSetup(Bundle bundle) {
		super.onSetup(bundle);
		// Fixed once per setup, after the parent's onSetup, from whether this screen is one of the
		// five listed types.
		isLocationAware = this instanceof GuidePoiPhotoActivityNew
				|| this instanceof LocateOnMapActivity
				|| this instanceof DialogChangePicturePoiActivity
				|| this instanceof TripActivity
				|| this instanceof GuideContainerSplashScreenActivity;    	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 55 is the request code used for resolutions started in dl3Receiver. Success sets
		// "IS_GEOFENCE_ACTIVED" true and "IS_GEOFENCE_AS_ISSUE" false, and any other result sets
		// the reverse.
		if (requestCode == 55) {
			AppPreferences.getInstance(getApplicationContext()).setBoolean(
					"IS_GEOFENCE_AS_ISSUE", 
					resultCode != RESULT_OK);
			AppPreferences.getInstance(getApplicationContext()).setBoolean(
					"IS_GEOFENCE_ACTIVED", 
					resultCode == RESULT_OK);
		}
	}
}
