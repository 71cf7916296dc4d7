/*
 * Stand-in for the builder of a ride request deep link, under the name that the app's code gives
 * it (the ride request SDK is not served).
 */
package com.d.a.a.a;

public final class b {

	private String clientId;
	private d rideParameters;

	public b a(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public b a(d rideParameters) {
		this.rideParameters = rideParameters;
		return this;
	}

	public c a() {
		return new c(clientId, rideParameters);
	}
}
