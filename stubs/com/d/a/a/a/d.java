/*
 * Stand-in for a ride-hailing app's ride parameters, under the name that the app's code gives
 * them (the ride request SDK is not served): pick-up at the rider's location, and a drop-off.
 */
package com.d.a.a.a;

public final class d {

	final boolean pickupAtMyLocation;
	final float dropoffLatitude;
	final float dropoffLongitude;
	final String dropoffNickname;
	final String dropoffAddress;

	d(boolean pickupAtMyLocation, float dropoffLatitude, float dropoffLongitude, String dropoffNickname,
			String dropoffAddress) {
		this.pickupAtMyLocation = pickupAtMyLocation;
		this.dropoffLatitude = dropoffLatitude;
		this.dropoffLongitude = dropoffLongitude;
		this.dropoffNickname = dropoffNickname;
		this.dropoffAddress = dropoffAddress;
	}
}
