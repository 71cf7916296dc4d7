/* Stand-in for Google Maps' CameraUpdate (the Play services maps library is not served). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * The camera after this update, for a map of the given size in pixels. A bounds update takes
	 * the largest zoom at which the bounds, with the padding, fit into the 256-pixel tiles of a
	 * Mercator map.
	 */
	CameraPosition applyTo(CameraPosition current, int width, int height) {
		if (bounds != null) {
			double west = bounds.southwest.longitude;
			double east = bounds.northeast.longitude;
			double lonSpan = (east >= west ? east - west : east + 360 - west) / 360.0;
			double latSpan = Math.abs(mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude));
			double fitWidth = Math.max(1, width - 2 * padding) / 256.0;
			double fitHeight = Math.max(1, height - 2 * padding) / 256.0;
			double zoomX = lonSpan > 0 ? Math.log(fitWidth / lonSpan) / Math.log(2) : 21;
			double zoomY = latSpan > 0 ? Math.log(fitHeight / latSpan) / Math.log(2) : 21;
			float fitted = (float) Math.max(2, Math.min(21, Math.min(zoomX, zoomY)));
			return new CameraPosition(bounds.getCenter(), fitted);
		}
		return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : Math.max(2, Math.min(21, zoom)));
	}

	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
