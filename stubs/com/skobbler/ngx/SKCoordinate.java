/*
 * Stand-in for the skobbler map SDK's coordinate (the SDK, a map engine and renderer, is not
 * served and is not rebuilt). The app hands the map library's points where coordinates are
 * asked for, so a coordinate here is one of those points.
 */
package com.skobbler.ngx;

import org.mapsforge.a.a.a_2;

public class SKCoordinate extends a_2 {

	public SKCoordinate() {
	}

	/** Longitude first, as the SDK takes it. */
	public SKCoordinate(double longitude, double latitude) {
		super(latitude, longitude);
	}
}
