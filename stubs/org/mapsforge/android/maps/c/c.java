/*
 * Stand-in for the map library's marker bounds helpers, under the name that the app's code
 * gives them (the library is not served): they set a marker's bounds around the point it marks.
 */
package org.mapsforge.android.maps.c;

import android.graphics.drawable.Drawable;

public final class c {

	private c() {
	}

	/** Centres the drawable on its point. */
	public static <T extends Drawable> T a(T drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		drawable.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return drawable;
	}

	/** Puts the drawable's bottom centre on its point. */
	public static <T extends Drawable> T b(T drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		drawable.setBounds(-width / 2, -height, width - width / 2, 0);
		return drawable;
	}
}
