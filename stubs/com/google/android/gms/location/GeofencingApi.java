/*
 * Stand-in for Google Play services' geofencing API (the client library is not served). It
 * follows the positions of the platform's LocationManager (GPS and network), and when a position
 * falls inside circles that it was outside of, it sends the registered PendingIntent with those
 * circles' request ids (read back by GeofencingEvent). With the initial trigger ENTER, circles
 * that the last known position already lies in count as entered when they are added.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GeofencingApi {

	static final String EXTRA_TRANSITION = "com.google.android.gms.location.stand_in.TRANSITION";
	static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stand_in.REQUEST_IDS";
	private static final int MAX_GEOFENCES = 100;

	private final Map<PendingIntent, List<Geofence.Circle>> registered = new LinkedHashMap<PendingIntent, List<Geofence.Circle>>();
	private final Set<Geofence.Circle> inside = new HashSet<Geofence.Circle>();
	private Context context;
	private final android.location.LocationListener listener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			check(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
			PendingIntent pendingIntent) {
		int count = request.geofences.size();
		for (List<Geofence.Circle> circles : registered.values()) {
			count += circles.size();
		}
		// The limit of 100 circles counts all held ones plus the new ones, as in the library, but
		// the library's limit of five PendingIntents is not checked here.
		if (count > MAX_GEOFENCES) {
			return new PendingResult<Status>(new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES));
		}
		List<Geofence.Circle> circles = registered.get(pendingIntent);
		if (circles == null) {
			circles = new ArrayList<Geofence.Circle>();
			registered.put(pendingIntent, circles);
		}
		long now = SystemClock.elapsedRealtime();
		List<Geofence.Circle> added = new ArrayList<Geofence.Circle>();
		for (Geofence geofence : request.geofences) {
			Geofence.Circle circle = (Geofence.Circle) geofence;
			added.add(new Geofence.Circle(circle.requestId, circle.latitude, circle.longitude, circle.radius,
					circle.expiration < 0 ? -1 : now + circle.expiration));
		}
		// A request id that is already registered is added a second time and counts twice toward
		// the limit, while the library replaces the old geofence with the new one.
		circles.addAll(added);
		if (context == null) {
			context = client.getContext();
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				if (manager.getAllProviders().contains(provider)) {
					manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
				}
			}
		}
		Location last = LocationServices.FusedLocationApi.getLastLocation(client);
		if (last != null) {
			if (request.initialTrigger != Geofence.GEOFENCE_TRANSITION_ENTER) {
				for (Geofence.Circle circle : added) {
					if (contains(circle, last)) {
						inside.add(circle);
					}
				}
			}
			check(last);
		}
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}

	public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
		List<Geofence.Circle> removed = registered.remove(pendingIntent);
		if (removed != null) {
			inside.removeAll(removed);
		}
		if (registered.isEmpty() && context != null) {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
			context = null;
		}
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}

	private static boolean contains(Geofence.Circle circle, Location location) {
		float[] distance = new float[1];
		Location.distanceBetween(circle.latitude, circle.longitude, location.getLatitude(), location.getLongitude(), distance);
		return distance[0] <= circle.radius;
	}

	synchronized void check(Location location) {
		long now = SystemClock.elapsedRealtime();
		for (Map.Entry<PendingIntent, List<Geofence.Circle>> entry : new ArrayList<Map.Entry<PendingIntent, List<Geofence.Circle>>>(registered.entrySet())) {
			ArrayList<String> entered = new ArrayList<String>();
			for (Geofence.Circle circle : new ArrayList<Geofence.Circle>(entry.getValue())) {
				if (circle.expiration >= 0 && now > circle.expiration) {
					entry.getValue().remove(circle);
					inside.remove(circle);
				} else if (!contains(circle, location)) {
					inside.remove(circle);
				} else if (inside.add(circle)) {
					entered.add(circle.requestId);
				}
			}
			if (!entered.isEmpty()) {
				Intent fillIn = new Intent()
						.putExtra(EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
						.putStringArrayListExtra(EXTRA_REQUEST_IDS, entered);
				try {
					entry.getKey().send(context, 0, fillIn);
				} catch (PendingIntent.CanceledException e) {
					registered.remove(entry.getKey());
				}
			}
		}
	}
}
