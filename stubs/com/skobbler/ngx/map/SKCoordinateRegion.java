/* Stand-in for the skobbler map SDK's visible region (see com.skobbler.ngx.SKCoordinate): a centre and a zoom. */
package com.skobbler.ngx.map;

import org.mapsforge.a.a.a_2;

public class SKCoordinateRegion {

	final a_2 center;
	final float zoomLevel;

	public SKCoordinateRegion(a_2 center, float zoomLevel) {
		this.center = center;
		this.zoomLevel = zoomLevel;
	}
}
