/*
 * Keeps geofences around nearby attractions registered with Google Play location services and
 * refreshes them as the user moves. Each start rebuilds and connects a GoogleApiClient, and
 * onConnected removes the geofences tied to the receiver PendingIntent. The removal callback then
 * runs registerGeofences, which queries attractions near the last known location, builds
 * enter-only circular geofences, adds them and requests low-power location updates. When
 * onLocationChanged sees a different location, the remove-then-register cycle repeats, so
 * geofences and lastLocation are shared state rewritten on each pass.
 */
package com.velbevik.dao.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.services.GeofenceReceiver;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;

/**
 * Register geofences according to user current area
 *
 */
@SuppressLint("Registered")
public class GeolocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback, LocationListener {
	protected GoogleApiClient apiClient;
    protected ArrayList<Geofence> geofences = new ArrayList<Geofence>();
    private PendingIntent geofencePendingIntent;
	private AttractionDao attractionDao;
	public static int geofenceRequestCode = 399;
	Location lastLocation = null;
	LocationRequest locationRequest = LocationRequest.create();
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any previous client is stopped from sending location updates and disconnected before a
		// new one is built, so repeated starts do not leave a second client listening.
		if (apiClient != null) {
			if (apiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			}
			apiClient.disconnect();
		}
		buildApiClient();
		 
		//connect if available
		if(apiClient != null) {
			apiClient.connect();
		}
		
		return super.onStartCommand(intent, flags, startId);		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (apiClient != null && apiClient.isConnected()) {
			apiClient.disconnect();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Builds a new GoogleApiClient for Location Services.
	 */
	private synchronized void buildApiClient(){
		apiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}
	
	/**
	 * Registration is not done here directly; it runs from the removal callback, so old geofences
	 * are cleared first.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		// run asynchronously
		removeGeofences();
	}

	@Override
	public void onConnectionSuspended(int i) {
		apiClient.connect();
		if(apiClient != null && apiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    	}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if(apiClient != null && apiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    	}		
	}

	@Override
	public void onResult(Result result) {
		// Receives the outcome of addGeofences; a failed status is shown as a long toast built
		// from getErrorMessage.
		Status status = (Status)result;
		if (status.isSuccess()) {
			AppUtils.trace();
		} else {
			String errorMessage = getErrorMessage(getApplicationContext(),status.getStatusCode());
			Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
			AppUtils.trace();
		}		
	}

	/**
	 * Maps the three geofence status codes handled below to string resources; any other code,
	 * including success, gets the unknown-error string.
	 */
	public static String getErrorMessage(Context context, int errorCode) {
		Resources mResources = context.getResources();
		switch (errorCode) {
	        case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
	            return mResources.getString(R.string.geofence_not_available);
	        case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
	            return mResources.getString(R.string.geofence_too_many_geofences);
	        case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
	            return mResources.getString(R.string.geofence_too_many_pending_intents);
        }
		return mResources.getString(R.string.unknown_geofence_error);
	}	

	
	private void removeGeofences() {
		try {
			PendingIntent pendingIntent = getGeofencePendingIntent();
			LocationServices.GeofencingApi.removeGeofences(
					apiClient,
					pendingIntent
					).setResultCallback(new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							 registerGeofences();
							 AppUtils.trace();
						}
					});
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}	
	
	/**
	 * Returns the cached intent once registerGeofences has stored it. Before that, each call
	 * creates one with FLAG_UPDATE_CURRENT, which keeps an existing matching PendingIntent and
	 * updates its extras.
	 */
	private PendingIntent getGeofencePendingIntent() {
		if (geofencePendingIntent != null) {
			return geofencePendingIntent;
		}
		Intent intent = new Intent(this, GeofenceReceiver.class);
		return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}	
	
	/**
	 * register geofence using lastknown user location nearby
	 */
	protected final void registerGeofences() {
		Cursor c = null;		
		try {
			AppPreferences imSettings = AppPreferences.getInstance(getApplicationContext());
			boolean isGeofenceActived  = imSettings.getBoolean("IS_GEOFENCE_ACTIVED", false);
			// With geofencing switched off in preferences, the notified flag is reset on
			// attractions that have it set, and nothing is registered.
			if (!isGeofenceActived) {
				// clear geofence notify flag
				getAttractionDao().hasRows("update zattraction set ZGEOFENCE_NOTIFIED=0 where ZGEOFENCE_NOTIFIED=1");
				return;
			}
			//GeoPoint of the user's current location
			if (apiClient != null && apiClient.isConnected()) {
				if (AppUtils.hasLocationPermission(this)) {
					lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);	
				}
			}
			// Updates are stopped before the query and requested again only if new geofences are
			// added, so an empty result leaves the service without location updates.
			if (apiClient != null) {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			}
			
			a_2 currentGeoPoint = null;
			// Without a known location, a null point is passed to the query; what it then returns
			// is decided by AttractionDao.
			if (lastLocation != null) {
				currentGeoPoint = new a_2(lastLocation);
			}
			c = getAttractionDao().queryGeofenceAttractions(currentGeoPoint);			
			geofences.clear();
			imSettings = AppPreferences.getInstance(getApplicationContext());
			float geofenceRadius = imSettings.getFloat("GEOFENCE_RADIUS_KEY", (float)AppPreferences.getInstance(getApplicationContext()).geofenceRadius);			
			// The radius preference falls back to the default in AppPreferences and is raised to
			// at least 10 metres, so a stored 5 becomes 10.
			geofenceRadius = Math.max(10, geofenceRadius); // 10 - min radius
			while (c != null && c.moveToNext()) {
				double latitude = c.getDouble(c.getColumnIndex("ZA_ZLATITUDE"));
				double longitude = c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE"));
				// Rows with invalid coordinates are skipped; each geofence is identified by the
				// row id as a string.
				if(GeoUtils.isValidCoordinate(latitude, longitude)) {
					geofences.add(new Geofence.Builder()
							.setRequestId(""+c.getInt(c.getColumnIndex("_id")))
							.setCircularRegion(
									latitude,
									longitude,
									geofenceRadius)
							.setExpirationDuration(21600000) // the end of the Geofence after 6hs expires						
							.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
							.build());		
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
			
		// If nothing valid was found, neither geofences nor location updates are requested.
		if (!geofences.isEmpty()) {
			GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
					.addGeofences(geofences).build();
			
			PendingIntent pendingIntent = getGeofencePendingIntent();
			geofencePendingIntent = pendingIntent;
			// register a new Geofence
			if (AppUtils.hasLocationPermission(this)) {
				// Results are delivered to onResult. The location request then asks for low-power
				// updates about every 20 seconds, no more often than every 10 seconds, and only
				// after 10 metres of movement.
				LocationServices.GeofencingApi.addGeofences(apiClient, geofencingRequest, pendingIntent).setResultCallback(this);
				//listen for location updates to refresh the geofences
				locationRequest.setSmallestDisplacement(10); // in meters
				locationRequest.setInterval(20000);
				locationRequest.setFastestInterval(10000);
				locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
			}
		}
	}
	
	private AttractionDao getAttractionDao() {
    	if (attractionDao == null) {
    		attractionDao = new AttractionDao(getApplicationContext());
    	}
    	return attractionDao;
	}
	
	/**
	 * register geofences after locationChange
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Any change judged by GeoUtils.isSameLocation against the stored lastLocation triggers a
		// full remove-and-register pass.
		if (!GeoUtils.isSameLocation(lastLocation, location)) {
			removeGeofences();
		}
	}	

}
