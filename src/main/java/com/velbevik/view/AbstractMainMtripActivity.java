/*
 * Base activity that most guide screens extend, and it handles the dialogs, permissions, locale,
 * analytics and purchase start-up they share. Dialogs are shown with a numeric page id, through
 * messageHandler or GuideNavigator. The user's choice comes back through onPageSelected or
 * onPageAction, which switch on that same id, so an id and its handling must stay in step. The
 * settings field is filled by getSettings (first from onSetup) and read by the locale, download
 * and upgrade code. onDestroy nulls settings and messageHandler, so calls that use them belong
 * before destruction.
 */
package com.velbevik.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velbevik.GuideNavigator;
import com.velbevik.MtripApplication;
import com.velbevik.location.LocationProvider;
import com.velbevik.dao.services.AutoSyncHelper;
import com.velbevik.dao.services.DatabaseService;
import com.velbevik.storage.DialogMessageHandler;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.browse.AbstractGuideBrowserListActivityNew;
import com.velbevik.view.fragment.dialog.BookingListDialog;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.velbevik.view.fragment.dialog.UpgradeDialogFragment;
import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.trip.TripGeniusActivity;
import com.velbevik.view.component.waiting.WaitingDialog;
import com.reor_global.barbados.guide.R;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Create and handle inAppCall and others
 */
public abstract class AbstractMainMtripActivity extends AbstractInAppActivity implements ItemAccessChecker, PageActionListener {
	/**
	 * Filled lazily by getSettings and set to null in onDestroy. onConfigurationChanged and
	 * isDownloadInProgress read it directly, so they depend on onSetup having loaded it.
	 */
	public AppPreferences settings;
	/**
	 * Queues dialog and progress messages for this activity. onDestroy detaches and nulls it,
	 * which is why sendProgressMessage and sendHandlerMessage check for null first.
	 */
	public DialogMessageHandler messageHandler = new DialogMessageHandler(this);
	/**
	 * Holds 1 until onSetup copies settings.rotation into it.
	 */
	protected int language = 1;
	/**
	 * Private and only read here, so it stays true. It gates trackEvent, trackScreen and the
	 * upgrade tracking in onBillingDisconnected.
	 */
	private boolean trackingEnabled = true;
		
	
	
	/**
	 * Dispatches dialog callbacks by the page id the dialog was shown with. For example, the
	 * offline dialog from ensureInternetConnected uses id 7, which opens the wireless settings
	 * here with request code 116. Id 344 reuses the page id as its request code.
	 */
	@Override
	public void onPageSelected(int pageId, String tag) {
		switch(pageId){
		case 7:
		case 8: 
			startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS) ,116); break;
		case 9381:
		case 9382: 
			// SessionUtils must be initialised before getSessionKey is read. For page 9381 and
			// session key "k", the report text is "9381__k". Any failure is logged and swallowed,
			// so the dialog callback never throws.
			try{GuideNavigator.getInstance(); SessionUtils.init(getApplicationContext()); GuideNavigator.sendErrorReport(this,pageId+"__"+SessionUtils.getSessionKey());}catch (Exception e) {AppUtils.logException(e,false);} 
		break;
		case 94 : onDownloadErrorCancel(); break;
		case 344 :
				try {startActivityForResult(new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS), pageId);} catch (Exception e) {AppUtils.logException(e, false);}
			break;
		case R.string.Are_you_the_provider_owner_of_this_point_of_interest__: BookingListDialog.showBookingList(getSupportFragmentManager()); break;
		// The braces scope the local context. The session id is passed as the purchase sku, and it
		// is marked as in-app.
		case 2222:{
			Context context = getApplicationContext();
			SessionUtils.init(context);
			launchPurchase(SessionUtils.getSessionId(context), true);break;}
		default :break; 
		}

	}
	
	@Override public void onPageClosed(int pageId) {}
	
	/**
	 * Second callback path for the same page ids. Several ids lead to different actions here than
	 * in onPageSelected: 94 retries the download here but cancels it there, and 7 calls
	 * onWirelessSettingsReturn here but opens settings there.
	 */
	@Override
	public void onPageAction(int pageId, String optionalData) {
		switch(pageId){
			case 7: onWirelessSettingsReturn(); break;
			case 560:  clearLocalData(); break;
			// Starts the system uninstall screen for this package, then finishes so the activity
			// is not left behind it.
			case 324: startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:"
			    + getPackageName())));finish();break;
			case 344: onSettingsReturn(); break;
			case 8: onCancelClick(); break;
			case 94: onDownloadErrorTryAgain(); break;
			case 9: onLinkClick(optionalData); break;
			// optionalData must hold a decimal integer. The empty check skips null or empty data,
			// but a non-numeric value makes Integer.valueOf throw.
			case 38: if(!AppUtils.isEmpty(optionalData)) {GuideNavigator.getInstance().openRateReviewForResult(this, Integer.valueOf(optionalData).intValue());} break;
			case 9382: try {onRetryDownload(); } catch (Exception e) {AppUtils.logException(e, false);} break;
			// Opens this package's store page and finishes the activity.
			case 9381: GuideNavigator.getInstance().openExternalUrlInBrowser("market://details?id=" + getPackageName(), this); finish();break;
			// Request code 115 comes back to onActivityResult, which recreates the activity so it
			// picks up the changed location settings.
			case R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings: startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),115); break;
			case R.string.Are_you_the_provider_owner_of_this_point_of_interest__: BookingListDialog.showBookingList(getSupportFragmentManager()); break;
			case R.string.Link_will_be_opened_in_STRING__: GuideNavigator.getInstance().openExternalUrlInBrowser(optionalData, this); break;
			// These three ids are the ones used by the permission-denied dialogs in
			// onRequestPermissionsResult. Each opens this app's details screen, with the page id
			// as the request code.
			case 1445: case 1446: case 1447: startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+getPackageName())),pageId);break;
		 default : break;
		}
	}
	/**
	 * SessionUtils is initialised before the session key and token are read. The database is
	 * cleared first, and only then is a manual sync started to refill it.
	 */
	public void clearLocalData() {
		SessionUtils.init(getApplicationContext());
		DatabaseService.clearAll(this, SessionUtils.getSessionKey(), SessionUtils.getSessionToken(getApplicationContext()));
		AutoSyncHelper.startManualSync(this);
	}
	/**
	 * Overridable hooks that do nothing here. Subclasses attach behaviour to the matching dialog
	 * choices.
	 */
	public void onRetryDownload() { }
	public void onCancelClick() {}public void onLinkClick(String optionalData) {}
	/**
	 * user doesn't want to download data...
	 */
	public void onDownloadErrorTryAgain() {
		new StringBuilder("CALL OFF FINISH IN ").append(getClass().toString())
				.append(".errorDuringDownloadingTryAgainClick() ");
		// Calls the shared cancel hook, then sets RESULT_CANCELED before finish(), so the
		// launching activity sees a cancellation.
		AppUtils.onCancelFinish();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	public void onSettingsReturn() { }
	public void onWirelessSettingsReturn() { }	
	
	
	/**
	 * user doesn't want to download data...
	 */
	public void onDownloadErrorCancel() {
		new StringBuilder("CALL OFF FINISH IN ").append(getClass().toString())
				.append(".errorDuringDownloadingCancelClick() ");
		AppUtils.onCancelFinish();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	
	/**
	 * Send a message to tell that there is no internet connection and show
	 * message to share feedback
	 * @return True if there is an internet connection, false otherwise
	 */
	public boolean checkInternetConnection() {
		// Same check, with the default not-connected message.
		return ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet);
	}

	/**
	 * Send a message to tell that there is no internet connection and show
	 * message to share feedback
	 * 
	 * @param errorMessage
	 *            The error message about the internet connectivity to show
	 *            user to help him share feedback
	 * @return True if there is an internet connection, false otherwise
	 */
	public final boolean ensureInternetConnected(int errorMessage) {
		// Returns the network state at once. The dialog is only queued, with page id 7, so callers
		// should stop work on false instead of waiting for the user.
		boolean result = AppUtils.isNetworkAvailable(getApplicationContext());
		if (!result) {
			showLoadingDialog(DialogUtils.getErrorTitle(getApplicationContext()),getString(R.string.try_again),
					 getString(errorMessage) ,7);
		}
		return result;
	}
	
	/**
	 * Builds a message with what code 310289 and a bundle for DialogMessageHandler. The bundle
	 * holds the button texts, body text, tag "loading", cancelable true and the page id that later
	 * reaches onPageSelected or onPageAction. messageHandler is not null-checked here, so this
	 * must run before onDestroy.
	 */
	public final void showLoadingDialog(String cancelLinkMessage,String okLinkMessage, String errorMessage,int pageId) {
		Message message = messageHandler.obtainMessage();
		message.what = 310289;
		Bundle bundle = new Bundle();
		bundle.putString("btnNegativeTxt",cancelLinkMessage);
		bundle.putString("btnPositiveTxt", okLinkMessage);
		bundle.putString("text", errorMessage);
		bundle.putString("data", null);
		bundle.putString("tag", "loading");
		bundle.putBoolean("cancelable",true );
		bundle.putInt("id", pageId);
		message.setData(bundle);
		messageHandler.sendMessage(message);
	}
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 // A return from the location settings screen (request 115) passes the result
	 // to super and then recreates the activity.
	 if (requestCode == 115 ) { super.onActivityResult(requestCode, resultCode, data); recreateActivity();}
	 else if (requestCode == 1001) { // result of the Google Play services error dialog
	  if (resultCode == RESULT_CANCELED) {
	   AppUtils.openStoreListing("com.google.android.gms", this);
	  } 
	 } else{ super.onActivityResult(requestCode, resultCode, data);} 
	}
	@Override
	protected void onDestroy() {
		// Detaches the handler before dropping it, so later sendProgressMessage or
		// sendHandlerMessage calls become no-ops. After this, getSettings reloads only if the
		// activity is not finishing.
		super.onDestroy();
		if(messageHandler!=null) {
			messageHandler.clearActivity();
			messageHandler=null;
		}
		settings = null;
	}

	@Override
	protected void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		getSettings(); 
		language = settings.rotation;		
		if(this instanceof GuideContainerSplashScreenActivity || this instanceof GuideActivity || this instanceof AugmentedRealityActivity || this instanceof AbstractGuideHtmlPoiActivity){
			Resources resource = getResources(); 
			Configuration config = resource.getConfiguration(); 
			if(config!=null && config.locale != settings.locale){
				config.locale = settings.locale;
				resource.updateConfiguration(config, resource.getDisplayMetrics());
			}
		}
	}
	
	// this version will give you a settings attribute only if the activity is not destroyed
	public final AppPreferences getSettings() {
		// Loads the preferences singleton once and caches it. When settings is null and the
		// activity is finishing, this returns null, so callers that run late must null-check.
		if(settings==null && !isFinishing()) {
			settings = AppPreferences.getInstance(getApplicationContext());
		}
		return settings;
	}
	
	@Override
	public void onBillingDisconnected(String message) {
		super.onBillingDisconnected(message);
		if(trackingEnabled){
			String track = "";
			if(this instanceof GuideIAMtripActivity) track = "Product_List";
			else if(this instanceof AugmentedRealityActivity ) track = "AR";
			else if(this instanceof TripActivity) track = "Itinerary";
			else if(this instanceof MoreSearchPoiListActivity) track = "Search";
			else if(this instanceof MyTripActivity) track = "ItineraryHome";
			else if(this instanceof TripGeniusActivity) track = "Genius";
			else if(this instanceof GuideActivity) track = "Guide";
			else if(this instanceof AbstractGuideBrowserListActivityNew) track = "Browse";
			else if(this instanceof AbstractGuideHtmlPoiActivity) track = "Poi";
			else if(this instanceof AbstractGuideAroundActivity) track = "AroundMe";
			checkAccess("Container", "Upgrade_Done_android", track , true);
		}
	}
	
	@Override
	public final void launchPurchase(String sku, boolean isInApp) {
		// Runs the offline check first, which queues the page-7 dialog, and only then checks Play
		// services. On success it delegates to the parent purchase. A resolvable error shows the
		// system dialog with request 1001. A non-resolvable error starts nothing and shows no
		// message.
		if(checkInternetConnection()){ 
			GoogleApiAvailability availbale = GoogleApiAvailability.getInstance();
			int result = availbale.isGooglePlayServicesAvailable(this);
			if ( result == ConnectionResult.SUCCESS) super.launchPurchase(sku, isInApp);
			else if(availbale.isUserResolvableError(result)) availbale.showErrorDialogFragment(this, result, 1001);
		
		} 
	}
	
	public final boolean trackEvent(String category, String action, String label, boolean onSale, boolean notMtrip) {
		// Any exception, including from the cast or the encoder, is logged and gives false. false
		// also means tracking is off or a package filter rejected the event.
		try{
		if (trackingEnabled){
			// With onSale set, events are sent only from packages containing "com.velbevik". With
			// notMtrip set, they are sent only from other packages. With both set, nothing is ever
			// sent.
			if(onSale && !getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik")) {
				return false;
			}
			if(notMtrip && getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik")) {
				return false;
			}
			MtripApplication application = (MtripApplication) getApplication();
			Tracker t = application.getTracker();
			t.send(new HitBuilders.EventBuilder()
					.setCategory(category) 
					.setAction(action)
					.setLabel(label==null?"":URLEncoder.encode(label, "UTF-8"))
					.build());
			return true;
	
		}} catch(Exception e){AppUtils.logException(e, false);}
		return false;
	}

	/**
	 * Returns true only on SUCCESS. A resolvable error shows the system dialog with request 10,
	 * which onActivityResult passes on to super.
	 */
	protected final boolean isPlayServicesAvailable() {
		GoogleApiAvailability availbale = GoogleApiAvailability.getInstance();
	  int result = availbale.isGooglePlayServicesAvailable(this);
	  if (result == ConnectionResult.SUCCESS) {
	   return true;
	  } else if(availbale.isUserResolvableError(result)) availbale.showErrorDialogFragment(this, result, 10);
	  return false;
	 }

	/**
	 * Shows an OK dialog with the string, not a toast, in the same way as showErrorMessage.
	 */
	public final void showToast(int resString) {
		GuideNavigator.showOkDialog(this, getString(resString));		
	}

	public final void showErrorMessage(int resString) {
		GuideNavigator.showOkDialog(this, getString(resString));
	}
	public final void showMissingInfoError(int resString) {
		GuideNavigator.showOkMessageDialog(this, getString(resString), getString(R.string.Missing_informations));
	}

	/**
	 * Uses the string resource id as the page id and the link as the data. Confirming reaches the
	 * onPageAction case that opens optionalData in the browser.
	 */
	public final void showBrowserLinkDialog(String link) {
		GuideNavigator.getInstance().showDialogWithTag(getSupportFragmentManager(), getString(R.string.Cancel), getString(R.string.OK),
				getString(R.string.Link_will_be_opened_in_STRING__,"Browser"), R.string.Link_will_be_opened_in_STRING__, link);		
	}
	
	/**
	 * Page 344 opens the storage settings in onPageSelected and calls onSettingsReturn in
	 * onPageAction.
	 */
	public final void showSettingsDialog(String message) {
		GuideNavigator.getInstance().showDialogWithTag(getSupportFragmentManager(), getString(R.string.Settings),getString(R.string.try_again), 
				message, 344,null);		
	}
	public final void showDownloadError(Intent intent) {
		// The else belongs to the inner if, so nothing is shown while offline apart from the
		// connection dialog. A null intent gives an OK/Cancel dialog with id 94, which
		// onPageAction maps to retry and onPageSelected maps to cancel.
		if(checkInternetConnection())
			if(intent==null){
				GuideNavigator.showOkCancelDialog(this, getString(R.string.There_was_an_error_while_downloading_the_file___Please_try_again___If_it_continues_please_contact_mTrip_s_support_at_STRING,"support@company.example"), 94);
			} else {
				String info ="";
				try {
					info = intent.getStringExtra("BRODCAST_INFO_INTENT")+"\n";
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				// Page 2110 has no case in this class's switches, so only a subclass override acts
				// on it. The dialog data is the broadcast info plus a line break, followed by the
				// file name extra.
				GuideNavigator.getInstance().showDialogWithTag(getSupportFragmentManager(), getString(R.string.Contact_us), getString(R.string.try_again),
						getString(R.string.There_was_an_error_while_downloading_the__STRING__file___Please_try_again___If_it_continues_please_contact_us_at_STRING, intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"),"support@company.example"),
						2110, info+intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"));
			}
	}
	public final boolean isDownloadInProgress() {
		// True as soon as any of the three download flags is set.
		boolean isDownloadInProgress = (settings != null && (settings.isFlagSet("IS_DOWNLOADING_PICTURE") ||
				settings.isFlagSet("IS_DOWNLOADING_WIKI") ||
				settings.isFlagSet("IS_DOWNLOADING_DATA")) ? true : false);
		if (!isDownloadInProgress){
			if(settings == null){
				return false;
			}
			// With no flag set, it falls back to a per-session flag. For session key "abc", it
			// reads "HAS_DOWNLOADING_MSGabc".
			SessionUtils.init(getApplication());
			if(settings.getBoolean("HAS_DOWNLOADING_MSG"+SessionUtils.getSessionKey())) {
				return true;
			}
		}		
		return isDownloadInProgress;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);  
		Resources resource = getResources(); 
		Configuration config = newConfig;
		if(config!=null){
			// Reapplies the stored locale to each new configuration, so a rotation or system
			// change does not revert the app language. settings must already be loaded at this
			// point.
			config.locale=settings.locale; 
			resource.updateConfiguration(config, resource.getDisplayMetrics());
		}
	}	

	@Override
	protected void onResume() {
		// The locale is applied before super.onResume, so the screen resumes already in the stored
		// language. The local settings variable shadows the field and may be null, in which case
		// the configuration is re-applied unchanged.
		new DebugLog("AbstractMainMtripActivity-onResume.updateConfiguration");
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		AppPreferences settings = getSettings();
    if(settings!=null){
    	// From API 17, setLocale is used, which also updates the layout direction. Older versions
    	// only assign the field.
    	if(Build.VERSION.SDK_INT >= 17)
				conf.setLocale(settings.locale);
			else 
				conf.locale = settings.locale;
    }
		res.updateConfiguration(conf, res.getDisplayMetrics());
		super.onResume();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A null or empty grantResults, as when the request is interrupted, counts as denied.
		// Codes 51, 12 and 81/14 cover location, camera and storage. Each denial queues a dialog
		// whose id (1445, 1446, 1447) onPageAction turns into the app-details settings screen.
		switch(requestCode){
		case 51: if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
							showLoadingDialog(getString(R.string.Cancel),getString(R.string.Settings), getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__,getString(R.string.app_icone_name)),1445);
						} break;
		case 12: if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
							showLoadingDialog(getString(R.string.Cancel),getString(R.string.Settings), getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__,getString(R.string.app_icone_name)),1446);
						} break;
		case 81:
		case 14: if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							// The same storage grant leads to the gallery picker for code 81 and
							// to an app restart for code 14.
							if(requestCode == 81) GuideNavigator.getInstance().pickImageFromGallery(AbstractMainMtripActivity.this);
							else restartApp();
						} else showLoadingDialog(getString(R.string.Cancel),getString(R.string.Settings), getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__,getString(R.string.app_icone_name)),1447); break;
		default: break;
		}
	}
	/**
	 * Posts what code 346 with the progress in arg1. Nothing is sent once the activity is
	 * finishing or the handler is gone.
	 */
	public final void sendProgressMessage(int progress) {
		if (!isFinishing() && messageHandler != null) {
			Message message = new Message();
			message.arg1 = progress;
			message.what = 346;
			messageHandler.sendMessage(message);
		}
	}
	/**
	 * Returns true when a problem was found and a dialog shown, and false when a last location
	 * exists and a provider is available.
	 */
	public final boolean isLocationReady() {
		return checkLocation(LocationProvider.getInstance().getLastLocation());
	}
	public final boolean checkLocation(Location currentLocation) {
		boolean noLocation = false;
		// The provider check runs first. If it fails, only its dialog is shown and the
		// null-location dialog is skipped. Both dialogs share the id that onPageAction maps to the
		// location settings.
		if(checkGpsEnabled()){
			noLocation = true;
		} else if(currentLocation==null){
			GuideNavigator.getInstance().showDialogWithTag(getSupportFragmentManager(), getString(R.string.Cancel), getString(R.string.Settings),
					this.getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings), R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings, null);
			noLocation = true;
		}
		
		return noLocation;
	}
	/**
	 * Returns true when no location provider is available. In that case it has already shown the
	 * settings dialog.
	 */
	public final boolean checkGpsEnabled() {
		boolean gpsAreDisabled = false;
		if(!AppUtils.hasLocationProvider(getApplicationContext())) {
			GuideNavigator.getInstance().showDialogWithTag(getSupportFragmentManager(), getString(R.string.Cancel), getString(R.string.Settings),
					this.getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings), R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings, null);
			gpsAreDisabled = true;
		}
		return gpsAreDisabled;
	}

	public final void sendHandlerMessage(int message) {
    // Does nothing after onDestroy has nulled the handler.
    if(messageHandler != null){
      messageHandler.sendEmptyMessage(message);
    }
  }

	/** Shows the waiting dialog with this message code (see WaitingDialog). */
	public final void showProgress(int code) {
		// Skipped while finishing, so no dialog fragment is added to an activity on its way out.
		if (!isFinishing())
			WaitingDialog.show(getSupportFragmentManager(), code);
	}

	/** Takes the waiting dialog away, whatever its message code. */
	public final void hideProgress(int code) {
		WaitingDialog.dismiss(getSupportFragmentManager());
	}
	
	
	@Override
	public void onAttachedToWindow() {
	  super.onAttachedToWindow();
	  Window window = getWindow();
	  // Forces a 32-bit RGBA window surface.
	  window.setFormat(PixelFormat.RGBA_8888);
	}
	
	/**
	 * Displays the upgrade popup when an upgrade is available to the user
	 * @return true if the upgrade popup was requested, false otherwise
	 */
	public final boolean showUpgradeDialog() {
		// Asks for the dialog only when isAdFree() is true. A stored POI count of 0 or less is
		// shown as 1000 in the message, so 0 gives "1000" and 250 stays "250". A failure while
		// showing is logged, yet true is still returned.
		boolean trackEvent = false;
		 if(isAdFree()) {
			Context applicationContext = getApplicationContext();
			SessionUtils.init(applicationContext);
			int  maxPoi = AppPreferences.getPoiMapMode(SessionUtils.getSessionId(applicationContext), applicationContext);
			String message = getString(R.string.and_get_tow_points____decimalValue__additional_places_with_free_updates__Trip_Genius_to_generate_personalized_itineraries__OFFLINE_maps_and_navigation__Full_augmented_reality__Add_your_own_places__Sync_itineraries_between_devices, maxPoi<=0?1000:maxPoi );
			GuideNavigator.getInstance();
			FragmentManager fragmentManager = getSupportFragmentManager();
			String title = getString(R.string.Upgrade);
			try {
				UpgradeDialogFragment.showUpgradeDialog(fragmentManager, title, message);
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
			trackEvent = true;
		}	
		return trackEvent;
	}

	

	/**
	 * Handle the authentication callback. If necessary reset the requestCode
	 * after proper handling.
	 */
	protected int handleAuthResult(int requestCode) {
		// Codes 200 and 208 finish with RESULT_OK and return 0, so the caller knows the code was
		// consumed. 203 and 205 show specific error dialogs. Any other code shows a generic
		// failure, and the code is returned unchanged.
		switch(requestCode){
		case 200:
		case 208:
			new StringBuilder("CALL OFF FINISH IN ").append(getClass().toString()).append(".checkAccount() ");
			AppUtils.onSuccessFinish();
			setResult(Activity.RESULT_OK);
			finish();
			requestCode = 0;
		break;
		case 203: showErrorDialog(R.string.The_login_information_corresponds_to_an_account_but_the_password_is_incorrect, R.string.If_you_want_to_create_a_new_account_modify_the_username_and_email_address___If_you_have_forgotten_your_password_we_can_send_you_a_link_to_reset_your_password); break; 
		case 205: showErrorDialog(R.string.An_account_with_the_same_email_address_already_exists, R.string.Please_provide_another_email_address); break;
		default : showErrorDialog(R.string.Authentication_failed, R.string.Please_retry);
		}
		return requestCode;
	}

	public final void showErrorDialog(int title , int message) {
		GuideNavigator.showOkMessageDialog(this, getString(title), getString(message));
	}

	public final boolean isPasswordValid(String passwordValue) {
		boolean isPasswordValid =true;
		// The minimum is 6 characters, so "abc12" fails and "abc123" passes. null also fails. A
		// message dialog explains the rule.
		if(passwordValue==null || passwordValue.length()<6) {
			GuideNavigator.showOkMessageDialog(this, getString(R.string.Please_enter_a_password_of_at_least_decimalValue__characters,6), getString(R.string.Missing_informations));
			isPasswordValid=false;
		}
		return isPasswordValid;
	}
	/**
	 * Applies the same package filters as trackEvent but, unlike it, has no try/catch, so errors
	 * reach the caller. The screen name is set on the shared tracker before the hit is built.
	 */
	public final boolean trackScreen(String screenName, boolean onSale, boolean notMtrip) {
		boolean result = false;
		if (trackingEnabled){
			boolean onMtrip =getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik");
			if(onSale && !onMtrip) {
				return result;
			}
			if(notMtrip && onMtrip) {
				return result;
			}
			MtripApplication application = (MtripApplication) getApplication();
			Tracker t = application.getTracker();
			t.setScreenName(screenName);
			t.send(new HitBuilders.ScreenViewBuilder().build());
			result = true;
		}
		return result;
	}	
	/**
	 * Call trackEvent(category, action, label, false, false)
	 * @param category event category
	 * @param action action
	 * @param label label
	 * @return true if the request is sent to google-analytics, false otherwise 
	 */
	@Override
	public final boolean checkStatus(String category, String action, String label) {
		// Passes false, so the event is sent from any package.
		return checkAccess(category,action,label, false);
	}
	/**
	 * Call trackEvent(category, action, label, notOnSale, false)
	 * @return true if the request is sent to google-analytics, false otherwise
	 */
	@Override
	public final boolean checkAccess(String category, String action, String label, boolean notOnSale) {
		// notOnSale is forwarded as trackEvent's onSale flag, so true limits the event to packages
		// containing "com.velbevik".
		return trackEvent(category,action,label, notOnSale, false);
	}
	/**
	 * Screen hit with no package filter.
	 */
	public final boolean trackScreenDefault(String screenName) {
		return trackScreen(screenName, false, false);
	}
	/**
	 * With onSale true, the hit is sent only from the app's own package prefix.
	 */
	public final boolean trackScreenIfEnabled(String screenName, boolean onSale) {
		return trackScreen(screenName, onSale, false);
	}
	public void onPermissionGranted() {}
	// returns 1140 when requested, 1148 when missing and not requested, 1147 when granted
	public final int requestLocationPermission(boolean doExplain, int request) {
    if(Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ){
	  if(doExplain) {
	    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},request);
	    return 1140;
	  } else return 1148;
    }
	  return 1147;
	}
	/**
	 * Unlike the location variant, this always requests a missing permission and returns 1140
	 * then, or 1147 when granted or below API 23.
	 */
	public final int requestCameraPermission(int request) {
    if(Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ){
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},request);
      return 1140;
    }
    return 1147;
  }
	/**
	 * Static, so callers outside this hierarchy can pass any Activity. It uses the same return
	 * codes as the location and camera variants.
	 */
	public static int requestStoragePermission(int request, Activity activity) {
	  if(Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ){
      ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},request);
      return 1140;
    }
	  return 1147;
	}
  /**
   * Returns true when Google Maps is not available. The toast appears only for a FragmentActivity
   * context, and only activities of this class are also sent back.
   */
  public static boolean showGoogleApiWarning(Context context) {
    boolean toShow = false;
	  if(!AppUtils.hasGoogleMaps(context.getApplicationContext())){
      toShow = true;
      if(context instanceof FragmentActivity) 
    	  Toast.makeText(context, R.string.can_t_find_google_api, Toast.LENGTH_SHORT).show();
      if(context instanceof AbstractMainMtripActivity)  ((AbstractMainMtripActivity) context).onBackPressed();
    }
    return toShow;
  
  }
	
	
	
}
