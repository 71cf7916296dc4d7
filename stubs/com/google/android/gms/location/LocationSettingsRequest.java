/* Stand-in for Google Play services' LocationSettingsRequest (the client library is not served). */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {

	final List<LocationRequest> requests;

	LocationSettingsRequest(List<LocationRequest> requests) {
		this.requests = requests;
	}

	public static final class Builder {

		private final List<LocationRequest> requests = new ArrayList<LocationRequest>();

		public Builder addLocationRequest(LocationRequest request) {
			requests.add(request);
			return this;
		}

		/** Only shapes the system's settings dialog, which this host doesn't show. */
		public Builder setAlwaysShow(boolean show) {
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest(new ArrayList<LocationRequest>(requests));
		}
	}
}
