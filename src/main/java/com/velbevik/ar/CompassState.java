package com.velbevik.ar;

import android.location.Location;

import com.velbevik.ar.math.Matrix3;
import com.velbevik.ar.views.MarkerView;

import java.util.ArrayList;
import java.util.List;

/**
 * What the compass and the augmented view share: the user's location, the screen roll, the
 * rotation from the world to the device, and the markers to place with them.
 */
public final class CompassState {

	private static Location location;
	private static float azimuth;
	private static final Matrix3 rotation = new Matrix3();
	private static final Matrix3 matrix = new Matrix3();
	private static final List<MarkerView> markers = new ArrayList<MarkerView>();
	private static int selectedMarker = -1;

	private CompassState() {
	}

	public static synchronized void reset() {
		location = null;
		azimuth = 0;
		rotation.reset();
		matrix.reset();
		markers.clear();
		selectedMarker = -1;
	}

	public static synchronized void setLocation(Location l) {
		location = l;
		for (MarkerView marker : markers) {
			marker.updateDistance(l);
		}
	}

	public static synchronized Location getLocation() {
		return location;
	}

	public static synchronized void setAzimuth(float angle) {
		azimuth = angle;
	}

	public static synchronized float getAzimuth() {
		return azimuth;
	}

	public static synchronized void setRotation(Matrix3 m) {
		rotation.set(m);
	}

	public static synchronized void setMatrix(Matrix3 m) {
		matrix.set(m);
	}

	/**
	 * A copy of the combined world-to-device rotation that the markers are projected with.
	 */
	public static synchronized Matrix3 getMatrix() {
		Matrix3 copy = new Matrix3();
		copy.set(matrix);
		return copy;
	}

	/**
	 * A copy, so a caller may iterate while the markers are being reloaded.
	 */
	public static synchronized List<MarkerView> getMarkers() {
		return new ArrayList<MarkerView>(markers);
	}

	public static synchronized void addMarkers(List<? extends MarkerView> list) {
		markers.addAll(list);
	}

	public static synchronized void clearMarkers() {
		markers.clear();
	}

	public static synchronized void setSelectedMarker(int id) {
		selectedMarker = id;
	}

	public static synchronized int getSelectedMarker() {
		return selectedMarker;
	}
}
