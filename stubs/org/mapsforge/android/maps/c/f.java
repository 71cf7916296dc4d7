/*
 * Stand-in for the map library's overlay item, under the name that the app's code gives it (the
 * library is not served): a point with a title and a snippet.
 */
package org.mapsforge.android.maps.c;

import org.mapsforge.a.a.a_2;

public class f {

	private final a_2 point;
	final String title;
	final String snippet;

	public f(a_2 point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	/** The point. */
	public a_2 a() {
		return point;
	}
}
