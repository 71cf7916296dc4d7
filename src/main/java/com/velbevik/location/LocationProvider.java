package com.velbevik.location;

import android.location.Location;

/**
 * Keeps the last position fix that the location services report, for the screens to read.
 */
public final class LocationProvider {
	private static final LocationProvider instance = new LocationProvider();

	private Location location;

	private LocationProvider() {
	}

	public static LocationProvider getInstance() {
		return instance;
	}

	public synchronized void setLocation(Location location) {
		this.location = location;
	}

	/** The last fix, or null before the first one. */
	public synchronized Location getLastLocation() {
		return location;
	}

	public Location getLastKnownLocation() {
		return getLastLocation();
	}

	public Location getLocation() {
		return getLastLocation();
	}

	public Location getProvider() {
		return getLastLocation();
	}
}
