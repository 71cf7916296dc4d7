/*
 * Stand-in for the map library's position of a map view, under the name that the app's code
 * gives it (the library is not served; the renderer is not rebuilt): a map position that the
 * view's owner moves.
 */
package org.mapsforge.android.maps;

import org.mapsforge.a.a.a_2;
import org.mapsforge.a.a.b;

public class b_2 extends b {

	public b_2(a_2 center, byte zoomLevel) {
		super(center, zoomLevel);
	}

	/** The centre. */
	public a_2 a() {
		return a;
	}

	/** The zoom level. */
	public byte b() {
		return b;
	}

	public void setCenter(a_2 center) {
		a = new a_2(center.getLatitude(), center.getLongitude());
	}

	public void setCenter(double latitude, double longitude) {
		a = new a_2(latitude, longitude);
	}

	public void setZoom(byte zoomLevel) {
		b = zoomLevel;
	}
}
