/*
 * Stand-in for Google Play services' location settings API (the client library is not served).
 * The settings are met when a provider that the requests need is enabled in the platform's
 * LocationManager; otherwise the user can't be asked here, so the change is unavailable.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {

	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
			LocationSettingsRequest request) {
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		boolean met = true;
		for (LocationRequest locationRequest : request.requests) {
			boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			met &= locationRequest.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? gps : (gps || network);
		}
		int code = met ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
		return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(code)));
	}
}
