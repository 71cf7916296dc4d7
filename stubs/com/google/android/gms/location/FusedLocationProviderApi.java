/*
 * Stand-in for Google Play services' fused location provider (the client library is not
 * served). It hands on to the platform's LocationManager: positions come from the GPS and
 * network providers, as set on this host (Robolectric's location manager in tests).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> registered =
			new HashMap<LocationListener, android.location.LocationListener>();

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest position that any provider knows, or null. */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = manager(client);
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		removeLocationUpdates(client, listener);
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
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
		LocationManager manager = manager(client);
		// Low power asks the network only; the other priorities use GPS as well.
		String[] providers = request.priority == LocationRequest.PRIORITY_LOW_POWER
				? new String[] {LocationManager.NETWORK_PROVIDER}
				: new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		for (String provider : providers) {
			if (manager.getAllProviders().contains(provider)) {
				manager.requestLocationUpdates(provider, request.fastestInterval, request.smallestDisplacement,
						forward, Looper.getMainLooper());
			}
		}
		synchronized (registered) {
			registered.put(listener, forward);
		}
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}

	public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener forward;
		synchronized (registered) {
			forward = registered.remove(listener);
		}
		if (forward != null) {
			manager(client).removeUpdates(forward);
		}
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}
}
