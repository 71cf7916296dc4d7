/* Stand-in for Google Play services' Place (the client library is not served). */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Play services declares Place as an interface; this stub is a final class.
 */
public final class Place {

	private final String id;
	private final CharSequence name;
	private final CharSequence address;
	private final CharSequence phoneNumber;
	private final LatLng latLng;

	Place(String id, CharSequence name, CharSequence address, CharSequence phoneNumber, LatLng latLng) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.phoneNumber = phoneNumber;
		this.latLng = latLng;
	}

	public String getId() {
		return id;
	}

	public CharSequence getName() {
		return name;
	}

	public CharSequence getAddress() {
		return address;
	}

	public CharSequence getPhoneNumber() {
		return phoneNumber;
	}

	public LatLng getLatLng() {
		return latLng;
	}
}
