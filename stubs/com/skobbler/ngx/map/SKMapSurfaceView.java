/*
 * Stand-in for the skobbler map SDK's map surface (see com.skobbler.ngx.SKCoordinate; the
 * renderer is not rebuilt): a plain view that keeps the centre and zoom it is moved to, and its
 * markers, so that the app's code around it runs.
 */
package com.skobbler.ngx.map;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.skobbler.ngx.SKCoordinate;

import org.mapsforge.a.a.a_2;

public class SKMapSurfaceView extends View {

	private SKCoordinate center = new SKCoordinate(0, 0);
	private float zoomLevel = 2;
	SKMapSurfaceListener listener;

	public SKMapSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(170, 211, 223));
	}

	public void changeMapVisibleRegion(SKCoordinateRegion region, boolean animate) {
		centerMapOnPosition(region.center);
		zoomLevel = region.zoomLevel;
	}

	public void centerMapOnPosition(a_2 position) {
		center = new SKCoordinate(position.getLongitude(), position.getLatitude());
	}

	/** Nothing is drawn, so the move ends at once whatever its duration. */
	public void centerMapOnPositionSmooth(SKCoordinate position, int durationMillis) {
		centerMapOnPosition(position);
	}

	public SKCoordinate getMapCenter() {
		return center;
	}

	public float getZoomLevel() {
		return zoomLevel;
	}

	/** No marker is ever drawn here. */
	public void deleteAllAnnotationsAndCustomPOIs() {
	}

	/** No overlay is ever drawn here. */
	public void clearAllOverlays() {
	}
}
