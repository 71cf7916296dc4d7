/* Stand-in for Google Play services' Geofence (the client library is not served). */
package com.google.android.gms.location;

public interface Geofence {

	int GEOFENCE_TRANSITION_ENTER = 1;
	long NEVER_EXPIRE = -1L;

	String getRequestId();

	final class Builder {

		private String requestId;
		private double latitude;
		private double longitude;
		private float radius;
		private long expiration = NEVER_EXPIRE;
		private int transitionTypes;

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}

		public Builder setExpirationDuration(long millis) {
			this.expiration = millis;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			this.transitionTypes = transitionTypes;
			return this;
		}

		public Geofence build() {
			// Only these two are checked; the library's build also throws when no expiration
			// duration or region was set, where here they default to never expiring and a zero
			// circle.
			if (requestId == null || transitionTypes == 0) {
				throw new IllegalArgumentException("Request id and transition types must be set.");
			}
			return new Circle(requestId, latitude, longitude, radius, expiration);
		}
	}

	/** A circle around a point, as registered with the platform's proximity alerts. */
	final class Circle implements Geofence {

		final String requestId;
		final double latitude;
		final double longitude;
		final float radius;
		final long expiration;

		Circle(String requestId, double latitude, double longitude, float radius, long expiration) {
			this.requestId = requestId;
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			this.expiration = expiration;
		}

		@Override
		public String getRequestId() {
			return requestId;
		}
	}
}
