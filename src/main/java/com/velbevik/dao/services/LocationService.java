/*
 * Runs a started location service that connects the fused location client, answers location
 * requests with in-process broadcasts, and keeps enter-geofences registered around the nearest
 * attractions. onStartCommand builds and connects the client. If the client is already connected,
 * it answers the intent from the last known location. Otherwise it queues any intent whose request
 * code is positive. onConnected and onLocationChanged drain that queue, then call resetGeofences,
 * and either request updates or stop tracking, depending on the preferences GPS_MODE,
 * IS_GEOFENCE_ACTIVED and HAS_TRACKING_ACTIVED. The preference flag IS_GEOFENCE_AS_ISSUE gates
 * resetGeofences, and lastKnownLocation and the static broadcast intent are shared across all
 * these callbacks.
 */
package com.velbevik.dao.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationProvider;
import com.velbevik.model.Attraction;
import com.velbevik.services.GeofenceReceiver;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the client connection callbacks, the location listener, and a raw ResultCallback that
 * receives the geofence add result in onResult.
 */
@SuppressLint("Registered")
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback, LocationListener {

	/** Mode of the "near a place" message, opened on the place's page. */
	public static final int NOTIFICATION_DIALOG_NORMAL = 1124;

	/**
	 * One intent is reused for every broadcast; sendLocationBroadcast overwrites its extras and
	 * then sends a copy.
	 */
	private static final Intent broadcastIntent = new android.content.Intent("com.velbevik.dl3");

	public static String serviceToken  = "TEHTHRT";
	public static String serviceSecret = "TEHTHrw131eRT";
	public static int defaultRequestCode = 399;

	/**
	 * Null until the first onStartCommand builds it; it is built only once per service instance.
	 */
	protected GoogleApiClient apiClient;
	/**
	 * Created lazily by getGeofenceStore and released in onDestroy and whenever the geofence task
	 * is cancelled.
	 */
	private AttractionDao geofenceStore;
	/**
	 * Returned by getGeofencePendingIntent when it is set; it is set back to null before each add,
	 * so the intent is rebuilt.
	 */
	private PendingIntent geofencePendingIntent;
	private TripDao trackingManager;
	private AsyncTask<Location, Void, Void> locationTask;

	/**
	 * At most one attraction-loading task is kept; any running one is cancelled before a new one
	 * is created.
	 */
	AsyncTask<Void, Void, Boolean> geofenceTask;

	// Priority of the current location request.
	private int priority;
	/**
	 * Rebuilt by each completed geofence task, and cleared when geofencing is off or no location
	 * has arrived yet.
	 */
	protected ArrayList<Geofence> geofences = new ArrayList<Geofence>();
	/**
	 * Holds start intents waiting for a connection and a location; the list is synchronized
	 * because it is copied and cleared from several callbacks.
	 */
	private List<Intent> pendingRequests = Collections.synchronizedList(new ArrayList<Intent>());
	/**
	 * Assigned only in onLocationChanged, so geofences are never registered before the first
	 * location update.
	 */
	Location lastKnownLocation = null;
	/**
	 * Shared by the settings check in resetGeofences and by updateLocationRequest; it is set to
	 * null in onDestroy.
	 */
	LocationRequest locationRequest = LocationRequest.create();


	/**
	 * True while onLocationChanged runs, so that onStartCommand does not overwrite the provider's
	 * location at the same time.
	 */
	private boolean inLocationUpdate = false;

	/**
	 * Sets the issue flag, forces GPS_MODE to 121120 and broadcasts the ConnectionResult with mode
	 * and request code 233542343. It then removes updates if the client still reports being
	 * connected.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		lastStatusCode = -1;
		String errorMessage= null;
		if (null != connectionResult) {
			errorMessage = "Connection failed: " + connectionResult.getErrorCode();
			AppUtils.doNothingI();
		}

		AppPreferences appPrefs = AppPreferences.getInstance(getApplicationContext());
		appPrefs.setBoolean("IS_GEOFENCE_AS_ISSUE", true);
		// With GPS_MODE at 121120 and both geofencing and tracking off, the later mode checks take
		// the stopTracking path.
		appPrefs.setInt("GPS_MODE", 121120);

		if (connectionResult != null) {
			sendLocationBroadcast(233542343, 233542343, connectionResult);
		}

		if (apiClient != null && apiClient.isConnected())
		{
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		}
	}


	@Override
	public void onConnected(Bundle connectionHint) {

		lastStatusCode = -1;
		new DebugLog("LocationService.onConnected.checkSelfPermission");
		try {
			try
			{
				// Without either the fine or the coarse permission it returns early; queued
				// requests stay and no updates are requested.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED)
				{
					return;
				}

				final AppPreferences appPrefs = AppPreferences.getInstance(getApplicationContext());
				// Clearing the flag is required: resetGeofences returns early while
				// IS_GEOFENCE_AS_ISSUE is true.
				appPrefs.setBoolean("IS_GEOFENCE_AS_ISSUE", false);

				Location location = LocationServices.FusedLocationApi.getLastLocation( apiClient );

				// The location is routed through LocationProvider and read back, so broadcasts
				// carry whatever the provider holds.
				LocationProvider.getInstance().setLocation(location);
				location = LocationProvider.getInstance().getLocation();
				try
				{
					// The queue is cleared only when a location is known; otherwise the requests
					// stay queued for onLocationChanged.
					List<Intent> pending = new ArrayList<>(getPendingRequests());
					if (location != null)
						getPendingRequests().clear();

					if (pending.size() > 0 && location != null)
					{
						int currentId, currentMode;
						// Keys are "code_mode". For example, two queued intents with code 5 and
						// the same mode produce one broadcast, but code 5 with two different modes
						// produces two.
						List<String> ids = new ArrayList<>();
						for (int i = 0; i < pending.size(); i++)
						{
							Intent request = pending.get(i);
							currentId = request.getIntExtra("LOCATION_SERVICE_REQUEST_CODE", -1);
							currentMode = request.getIntExtra("mode", -1);

							// answer each request code and mode pair only once
							if (!ids.contains(currentId + "_" + currentMode))
							{
								ids.add(currentId + "_" + currentMode);

								sendLocationBroadcast(currentMode, currentId, location);
							}
						}
					}

					AppUtils.doNothingJ();

					// This runs even when no location is known; the settings success branch then
					// just clears the geofences, because lastKnownLocation is null.
					resetGeofences();
				}catch (Exception e)
				{
					AppUtils.logException(e, false);
				}

				// With a known location, GPS_MODE 121120 and both geofencing and tracking off, the
				// client is disconnected and no update request is made.
				if (location != null && appPrefs.getInt("GPS_MODE", 121120)
						== 121120 && !appPrefs.getBoolean("IS_GEOFENCE_ACTIVED", false) &&
						!appPrefs.getBoolean("HAS_TRACKING_ACTIVED", false))
				{
					stopTracking();
					return;
				}

				updateLocationRequest();
			} catch (Exception e)
			{
				AppUtils.logException(e,false);
			}
		}finally {

		}

	}

	/**
	 * Reconnects when the client is neither connected nor connecting. Updates are removed only
	 * when the client is not in the middle of connecting.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		lastStatusCode = -1;
		AppUtils.doNothingJ();

		if (apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting())
			apiClient.connect();

		if (apiClient != null && !apiClient.isConnecting())
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
	}

	/**
	 * The request code and mode are always overwritten. The copy goes through the overridden
	 * sendBroadcast, so only in-process receivers get it.
	 */
	private void sendLocationBroadcast(int mode, int reqId, Parcelable parcelable)
	{
		broadcastIntent.putExtra("LOCATION_SERVICE_REQUEST_CODE", reqId);
		broadcastIntent.putExtra("mode", mode);

		if (parcelable == null)
		{
			// A null payload removes the extra, so a payload from an earlier call is not sent
			// again.
			broadcastIntent.removeExtra("BRODCAST_INFO_INTENT");
		}
		else
			broadcastIntent.putExtra("BRODCAST_INFO_INTENT", parcelable);
		sendBroadcast(new Intent(broadcastIntent));
	}

	/**
	 * Holds the last settings-check status code; it is reset to -1 on connection events, in
	 * stopTracking, and after the geofence task finishes.
	 */
	int lastStatusCode = -1;
	/**
	 * Chains asynchronous steps. First it removes geofences registered with the pending intent. If
	 * geofencing is active and no issue is flagged, it checks location settings. On success it
	 * loads the closest attractions off the main thread and adds enter-geofences, whose result
	 * reaches onResult.
	 */
	private void resetGeofences() {
		new DebugLog("LocationService.registerGeofences");
		try {
			try
			{
				LocationServices.GeofencingApi.removeGeofences(apiClient, getGeofencePendingIntent()).setResultCallback(new ResultCallback() {
					@Override
					public void onResult(Result result) {
						final AppPreferences appPrefs = AppPreferences.getInstance(getApplicationContext());
						if (!appPrefs.getBoolean("IS_GEOFENCE_ACTIVED", false))
						{
							return;
						}

						if (appPrefs.getBoolean("IS_GEOFENCE_AS_ISSUE", false))
						{
							return;
						}

						// The flag is set before the asynchronous check, so a second call arriving
						// meanwhile stops at the check above. The status branches below then clear
						// the flag or keep it.
						appPrefs.setBoolean("IS_GEOFENCE_AS_ISSUE", true);

						LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
								.addLocationRequest(locationRequest)
								.setAlwaysShow(true);
						PendingResult<LocationSettingsResult> locationResults  = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());

						locationResults.setResultCallback(new ResultCallback<LocationSettingsResult>() {
							@Override
							public void onResult(LocationSettingsResult result) {
								final Status status = result.getStatus();
								lastStatusCode = status.getStatusCode();
								switch (status.getStatusCode())
								{
									case LocationSettingsStatusCodes.SUCCESS:
										AppPreferences.getInstance(getApplicationContext()).setBoolean("IS_GEOFENCE_AS_ISSUE", false);

										new DebugLog("LocationService.registerGeofences");
										try
										{
											if (geofenceTask != null)
												geofenceTask.cancel(true);

											if (!AppPreferences.getInstance(getApplicationContext()).getBoolean("IS_GEOFENCE_ACTIVED", false))
											{
												if (geofences!= null)
													geofences.clear();
												break;
											}

											// Without a location from onLocationChanged, the list
											// is cleared and nothing is added.
											if (lastKnownLocation == null)
											{
												if (geofences!= null)
													geofences.clear();
												break;
											}


											if (geofenceTask != null)
												geofenceTask.cancel(true);


											geofenceTask = new AsyncTask<Void, Void, Boolean>()
											{
												ArrayList<Attraction> attractions = null;
												@Override
												protected void onPreExecute() {

												}

												@Override
												protected Boolean doInBackground(Void... voids) {
													// Runs on a background thread; a null list from the
													// store makes the result false.
													attractions = getGeofenceStore().getClosestAttractions();

													return attractions != null;
												}

												@Override
												protected void onCancelled() {
													getGeofenceStore().release();
												}

												@Override
												protected void onPostExecute(Boolean result) {
													if (isCancelled())
													{
														getGeofenceStore().release();
														return;
													}

													AppPreferences appPrefs = AppPreferences.getInstance(getApplicationContext());
													lastStatusCode = -1;
													// Nulling the cached intent makes
													// getGeofencePendingIntent build it again with
													// FLAG_UPDATE_CURRENT.
													geofencePendingIntent = null;
													if (geofences!= null)
														geofences.clear();


													if (!result || !appPrefs.getBoolean("IS_GEOFENCE_ACTIVED", false))
													{
														return;
													}
													// Every geofence uses the radius from resources, in
													// meters as the geofencing API expects.
													int radius = getResources().getInteger(R.integer.detectable_geofence_radius);

													// Each attraction becomes one geofence with its
													// handle as request id; the geofences never expire
													// and fire on enter.
													for (Attraction attraction : attractions)
														geofences.add(new Geofence.Builder().setRequestId(attraction.getHandle())
																.setCircularRegion( attraction.getLatitude(),attraction.getLongitude(), radius)
																.setExpirationDuration(Geofence.NEVER_EXPIRE)
																.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
																.build());

													// With no attractions, the add call is skipped and
													// the remove done earlier stands.
													if (geofences.size() == 0)
													{
														return;
													}


													GeofencingRequest.Builder builder =   new GeofencingRequest.Builder()
															.setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER)
															.addGeofences(geofences);

													new DebugLog("LocationServices.GeofencingApi.addGeofences");
													PendingResult<com.google.android.gms.common.api.Status> status = LocationServices.GeofencingApi.addGeofences(
															apiClient,
															builder.build(),
															getGeofencePendingIntent()
													);

													new DebugLog("statusPendingResult SetResultCallback");
													status.setResultCallback(LocationService.this);

												}
											};

											geofenceTask.execute();
										}catch (Exception e)
										{
											AppUtils.logException(e, false);
										}
										break;
									// The issue flag stays set and the status is broadcast so that
									// a receiver can start the settings resolution.
									case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
										AppPreferences.getInstance(getApplicationContext()).setBoolean("IS_GEOFENCE_AS_ISSUE", true);
										notifyGeofenceIssue(status);
										break;
									case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
										AppPreferences.getInstance(getApplicationContext()).setBoolean("IS_GEOFENCE_AS_ISSUE", true);
										break;
								}
							}
						});


					}
				});
			} catch (Exception e)
			{
				AppUtils.logException(e, false);
			}
		} finally {

		}
	}


	/**
	 * Sets a 20 s interval and allows batching up to 10 min. GPS_MODE 2 selects high accuracy with
	 * a 3 s fastest interval; any other mode uses balanced power with a 10 s fastest interval.
	 */
	private void updateLocationRequest()
	{
		new DebugLog("LocationService.setRefreshingTime");
		try {
			try {
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED)
				{
					return;
				}

				AppPreferences appPrefs = AppPreferences.getInstance(getApplicationContext());

				locationRequest.setMaxWaitTime(600000);  //in milliseconds which equal to 10 min
				locationRequest.setInterval(20000); //in milliseconds

				if (appPrefs.getInt("GPS_MODE", 121120) == 2)
				{
					locationRequest.setFastestInterval(3000); //in milliseconds
					priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
				}
				else
				{
					priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
					locationRequest.setFastestInterval(10000); //in milliseconds
				}

				locationRequest.setPriority(priority);

				// Removing before requesting leaves a single registration with the new parameters.
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);

				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
			} catch (Exception e)
			{
				AppUtils.logException(e, false);
			}
		} finally {

		}
	}


	@Override
	public void onLocationChanged(final Location location) {

		int gps_mode = AppPreferences.getInstance(getApplicationContext()).getInt("GPS_MODE", 121120);
		// Captured before lastKnownLocation is replaced, for the distance check in finally.
		final Location oldLocation = lastKnownLocation;
		new DebugLog("LocationService.onLocationChanged GPS MODE: " + gps_mode);

		inLocationUpdate = true;
		new StringBuilder("  onLocationChanged ").append(location);
		AppUtils.doNothingJ();
		try
		{
			LocationProvider.getInstance().setLocation(location);
			lastKnownLocation = LocationProvider.getInstance().getLocation();
			List<Intent> pending = new ArrayList<>(getPendingRequests());
			// The queue is cleared before the mode check, so in GPS_MODE 121120 queued requests
			// are dropped without a broadcast; that return still runs the finally block.
			getPendingRequests().clear();

			if (gps_mode == 121120)
				return;

			if (pending.size() > 0)
			{

				int currentId;
				// Requests are deduplicated by code alone, so the first intent's mode wins. For
				// example, code 7 queued with modes A and B gives one broadcast with mode A.
				List<Integer> ids = new ArrayList<Integer>();
				for (int i = 0; i< pending.size(); i++)
				{
					Intent request = pending.get(i);
					currentId = request.getIntExtra("LOCATION_SERVICE_REQUEST_CODE", -1);

					// answer each request code only once
					if (!ids.contains(currentId))
					{
						ids.add(currentId);
						sendLocationBroadcast(request.getIntExtra("mode", -1), currentId, lastKnownLocation);
					}

				}

				// When queued requests were answered, the general broadcast below is skipped.
				return;
			}


			// Sends a general broadcast (mode 125325, request code -1) only when GeoUtils reports
			// the position as changed.
			if (!GeoUtils.isSameLocation(oldLocation, location))
				sendLocationBroadcast(125325, -1, location);


		} catch (Exception e)
		{
			AppUtils.logException(e, false);
		}
		finally
		{
			inLocationUpdate = false;
			AppUtils.doNothingJ();

			// Geofences are rebuilt on the first fix or when GeoUtils.distanceBetween exceeds 10.
			if (oldLocation == null
					|| GeoUtils.distanceBetween(oldLocation.getLatitude(), oldLocation.getLongitude(),
					location.getLatitude(), location.getLongitude()) > 10)
			{
				resetGeofences();
			}


			AppPreferences appPrefs = AppPreferences.getInstance(getApplicationContext());
			// This is the same stop condition as in onConnected and refreshLocationMode, checked
			// after every update.
			if (appPrefs.getInt("GPS_MODE", 121120)
					== 121120 && !appPrefs.getBoolean("IS_GEOFENCE_ACTIVED", false) &&
					!appPrefs.getBoolean("HAS_TRACKING_ACTIVED", false))
			{
				stopTracking();
			}
		}
	}

	/**
	 * The service is only started and never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Acts only on a connected client. Setting priority to -1 makes a later request code 2 refresh
	 * the request, since -1 differs from high accuracy.
	 */
	private void stopTracking()
	{
		AppUtils.doNothingJ();
		if (null != apiClient && apiClient.isConnected()) {
			lastStatusCode = -1;
			priority = -1;
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			apiClient.disconnect();
		}
	}

	/**
	 * Tracking is stopped first, and then queued requests, geofences and tasks are discarded.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppUtils.doNothingJ();
		stopTracking();

		if (getPendingRequests()!= null) {
			getPendingRequests().clear();
		}

		if (geofences != null)
			geofences.clear();

		if (locationTask != null)
			locationTask.cancel(true);

		if (geofenceTask != null)
			geofenceTask.cancel(true);

		locationTask = null;
		locationRequest = null;
		geofencePendingIntent = null;

		if (null != geofenceStore)
			geofenceStore.release();

		if (trackingManager != null)
		{
			trackingManager.release();
			trackingManager = null;
		}
	}

	/**
	 * Returns START_NOT_STICKY on every path, so the system does not restart the service with a
	 * null intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new DebugLog("LocationService.onStartCommand.buildGoogleApiClient");
		try {
			try {
				if (apiClient == null)
				{
					apiClient = new GoogleApiClient.Builder(this)
							.addConnectionCallbacks(this)
							.addOnConnectionFailedListener(this)
							.addApi(LocationServices.API)
							.build();
				}


				// If the client is not yet connected, it connects and the intent falls through to
				// the queue. If it is connected, only modes 1253252343, 125325 and 233342343 are
				// answered directly.
				if (apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting())
					apiClient.connect();
				else if (apiClient != null && apiClient.isConnected() && intent != null && (
						intent.getIntExtra("mode", -1) == 1253252343
								|| intent.getIntExtra("mode", -1) == 125325
								|| intent.getIntExtra("mode", -1) == 233342343))

				{
					if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED
							&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED)
					{
						return Service.START_NOT_STICKY;
					}

					Location location = LocationServices.FusedLocationApi.getLastLocation( apiClient );
					// A null last location also falls through to the queue, and the next
					// onLocationChanged answers it.
					if (null != location)
					{
						final int requestId = intent.getIntExtra("LOCATION_SERVICE_REQUEST_CODE", -1);
						// Request code 2 refreshes only when high accuracy is not already active,
						// then continues to the broadcast below.
						if (requestId == 2
								&& priority != LocationRequest.PRIORITY_HIGH_ACCURACY)
							refreshLocationMode();

						// Request code 121120 refreshes the mode and broadcasts mode 1253252343
						// with no location payload.
						if (requestId == 121120)
						{
							refreshLocationMode();
							AppUtils.doNothingJ();
							sendLocationBroadcast(1253252343, 121120, null);
							return Service.START_NOT_STICKY;
						}

						// Codes 399221 and 399441 only re-register geofences or refresh the mode;
						// neither sends a broadcast.
						if (requestId == 399221)
						{
							resetGeofences();
							return Service.START_NOT_STICKY;
						}
						else if (requestId == 399441)
						{
							refreshLocationMode();
							return Service.START_NOT_STICKY;
						}
						new StringBuilder("  onLocationChanged ").append(location);
						AppUtils.doNothingJ();

						try {
							// While onLocationChanged is running, the provider's value is left
							// alone and only read.
							if (!inLocationUpdate)
								LocationProvider.getInstance().setLocation(location);

							sendLocationBroadcast(1253252343, requestId, LocationProvider.getInstance().getLocation());
						} catch (Exception e) {
							AppUtils.logException(e, false);
						}

						updateLocationRequest();
						return  Service.START_NOT_STICKY;
					}
				}

				// keep the request until the client is connected and a location is known
				if (intent != null && intent.getIntExtra("LOCATION_SERVICE_REQUEST_CODE", -1) > 0)
					getPendingRequests().add(intent);

			} catch (Exception e)
			{
				AppUtils.logException(e, false);
			}
		} finally {

		}

		return START_NOT_STICKY;
	}

	/**
	 * Every access to the queue goes through this getter.
	 */
	private synchronized List<Intent> getPendingRequests() {
		return pendingRequests;
	}

	/**
	 * Starts the service with no extras, so the mode and request code are -1; the client connects
	 * but nothing is queued.
	 */
	public static void launch(Context context) {
		context.startService(new Intent(context, LocationService.class));
	}

	/**
	 * Returns true only when the service is started. If both permission calls return 1148 and then
	 * 1149, a local broadcast with mode 1253252 is sent instead. When gpsEnabled is true and the
	 * activity reports GPS on, nothing is sent.
	 */
	public static boolean requestLocation(AbstractMtripActivity onGpsEnabledListener, boolean gpsEnabled, int requestCode)
	{
		boolean started = false;
		if (onGpsEnabledListener != null)
		{
			if (onGpsEnabledListener.requestLocationPermission(false, 51) == 1148)
			{
				if (onGpsEnabledListener.requestLocationPermission(gpsEnabled, 51) == 1149)
				{
					Intent intent = new Intent("com.velbevik.dl3");
					intent.putExtra("mode", 1253252);
					intent.putExtra("LOCATION_SERVICE_REQUEST_CODE", requestCode);
					LocalBroadcastManager.getInstance(onGpsEnabledListener).sendBroadcast(intent);
				}
			}
			else if (!gpsEnabled || !onGpsEnabledListener.checkGpsEnabled())
			{
				Intent intent = new Intent(onGpsEnabledListener, LocationService.class);
				// With gpsEnabled the mode is 1253252343, otherwise 125325; onStartCommand answers
				// both directly once the client is connected.
				intent.putExtra("mode", gpsEnabled ? 1253252343 : 125325);
				intent.putExtra("LOCATION_SERVICE_REQUEST_CODE", requestCode);
				onGpsEnabledListener.startService(intent);
				started = true;
			}
		}

		return started;
	}

	/**
	 * Receives the geofence add status. Success does nothing; any failure picks a message by code
	 * and then broadcasts the status through notifyGeofenceIssue.
	 */
	@Override
	public void onResult(Result result) {
		Status status = (Status) result;
		if (status.isSuccess()) {
			AppUtils.doNothingJ();
		} else {
			StringBuilder logBuilder = new StringBuilder("sendStatus ");
			String errorMessage;
			Resources mResources = getApplicationContext().getResources();
			switch (status.getStatusCode()) {
				case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
					errorMessage = mResources.getString(R.string.geofence_not_available);
					break;

				case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
					errorMessage = mResources.getString(R.string.geofence_too_many_geofences);
					break;

				case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
					errorMessage = mResources.getString(R.string.geofence_too_many_pending_intents);
					break;

				default:
					errorMessage = mResources.getString(R.string.unknown_geofence_error);
					break;
			}
			logBuilder.append(errorMessage);
			AppUtils.doNothingJ();
			notifyGeofenceIssue(status);
		}
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT gives the same intent identity each time, so
	 * removeGeofences matches the geofences added earlier.
	 */
	final PendingIntent getGeofencePendingIntent()
	{
		if (geofencePendingIntent != null)
			return geofencePendingIntent;

		return PendingIntent.getService(this,0, new Intent(this, GeofenceReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * A null status is ignored. Otherwise it broadcasts with the same mode and code as a
	 * connection failure, so receivers handle both through one path.
	 */
	public final void notifyGeofenceIssue(Status status)
	{
		if (status != null)
		{
			AppPreferences.getInstance(getApplicationContext()).setBoolean("IS_GEOFENCE_AS_ISSUE", true);
			sendLocationBroadcast(233542343, 233542343, status);
		}
	}

	public final AttractionDao getGeofenceStore()
	{
		if (geofenceStore == null)
			geofenceStore = new AttractionDao(getApplicationContext());

		return geofenceStore;
	}

	/**
	 * Routes every broadcast from this service to LocalBroadcastManager instead of the system.
	 */
	@Override
	public void sendBroadcast(Intent intent)
	{
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Stops tracking when GPS_MODE is 121120 and both geofencing and tracking are off; otherwise
	 * it reissues the update request.
	 */
	private void refreshLocationMode() {
		AppPreferences appPrefs = AppPreferences.getInstance(getApplicationContext());
		if (appPrefs.getInt("GPS_MODE", 121120)
				== 121120 && !appPrefs.getBoolean("IS_GEOFENCE_ACTIVED", false) &&
				!appPrefs.getBoolean("HAS_TRACKING_ACTIVED", false))
		{
			stopTracking();
			return;
		}

		updateLocationRequest();
	}
}
