/*
 * Stand-in for the map library's map position, under the name that the app's code gives it (the
 * library is not served): a centre point and a zoom level.
 */
package org.mapsforge.a.a;

public class b {

	public a_2 a;
	public byte b;

	public b(a_2 center, byte zoomLevel) {
		this.a = center;
		this.b = zoomLevel;
	}
}
