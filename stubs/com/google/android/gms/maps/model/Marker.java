/*
 * Stand-in for a Google Maps marker (the Play services maps library is not served): the options
 * it was added with, and whether its info window is shown.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final MarkerOptions options;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public boolean isVisible() {
		return options.visible;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}
}
