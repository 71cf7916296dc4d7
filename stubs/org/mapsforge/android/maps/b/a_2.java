/*
 * Stand-in for the map library's tile cache, under the name that the app's code gives it (the
 * library is not served): the folder where the map's tiles are cached.
 */
package org.mapsforge.android.maps.b;

import android.content.Context;

import java.io.File;

public final class a_2 {

	private a_2() {
	}

	public static File a(Context context) {
		return new File(context.getCacheDir(), "mapsforge");
	}
}
