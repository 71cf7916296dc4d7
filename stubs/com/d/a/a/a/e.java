/* Stand-in for the builder of the ride parameters (see d), under the name that the app's code gives it. */
package com.d.a.a.a;

public final class e {

	private boolean pickupAtMyLocation;
	private float dropoffLatitude;
	private float dropoffLongitude;
	private String dropoffNickname;
	private String dropoffAddress;

	/** Pick-up at the rider's own location. */
	public e a() {
		pickupAtMyLocation = true;
		return this;
	}

	/** The drop-off point, its name and its address. */
	public e a(float latitude, float longitude, String nickname, String address) {
		dropoffLatitude = latitude;
		dropoffLongitude = longitude;
		dropoffNickname = nickname;
		dropoffAddress = address;
		return this;
	}

	public d b() {
		return new d(pickupAtMyLocation, dropoffLatitude, dropoffLongitude, dropoffNickname, dropoffAddress);
	}
}
