/*
 * Stand-in for the map library's geographic point, under the name that the app's code gives it
 * (the library is not served, and no served package holds this name): a latitude and a
 * longitude in degrees.
 */
package org.mapsforge.a.a;

import android.location.Location;
import android.media.ExifInterface;

import com.google.android.gms.maps.model.LatLng;

public class a_2 {

	private double latitude;
	private double longitude;

	public a_2() {
	}

	public a_2(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public a_2(a_2 other) {
		this(other.latitude, other.longitude);
	}

	public a_2(Location location) {
		this(location.getLatitude(), location.getLongitude());
	}

	/** The position where a photo was taken; 0,0 when its EXIF data holds none. */
	public a_2(ExifInterface exif) {
		float[] latLong = new float[2];
		if (exif.getLatLong(latLong)) {
			latitude = latLong[0];
			longitude = latLong[1];
		}
	}

	public final double getLatitude() {
		return latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Whether this is a real position: in range, and not the 0,0 of a missing one. */
	public final boolean h() {
		return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180 && (latitude != 0 || longitude != 0);
	}

	/** The distance in metres to the given point, on a sphere of the earth's mean radius. */
	public final double a(double otherLatitude, double otherLongitude) {
		double dLat = Math.toRadians(otherLatitude - latitude);
		double dLon = Math.toRadians(otherLongitude - longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude))
				* Math.cos(Math.toRadians(otherLatitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The same point as a platform location. */
	public final Location f() {
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** The same point for the Google map. */
	public final LatLng g() {
		return new LatLng(latitude, longitude);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof a_2)) {
			return false;
		}
		a_2 point = (a_2) other;
		return Double.compare(latitude, point.latitude) == 0 && Double.compare(longitude, point.longitude) == 0;
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
