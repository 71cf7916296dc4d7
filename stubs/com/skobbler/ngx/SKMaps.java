/* Stand-in for the skobbler map SDK's entry point (see SKCoordinate): it keeps the settings it was started with. */
package com.skobbler.ngx;

import android.content.Context;

public class SKMaps {

	private static final SKMaps INSTANCE = new SKMaps();

	private SKMapsInitSettings settings;

	public static SKMaps getInstance() {
		return INSTANCE;
	}

	public synchronized void initializeSKMaps(Context context, SKMapsInitSettings settings) {
		this.settings = settings;
	}

	public synchronized SKMapsInitSettings getMapInitSettings() {
		return settings;
	}
}
