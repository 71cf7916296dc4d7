package com.velbevik.session;

import android.location.Location;

/**
 * The position that the "around me" list is centred on.
 * Not synchronized, like SessionFlags: use it from the UI thread.
 */
public final class AppContext {
	private static AppContext instance = null;

	public Location location;

	private AppContext() {
	}

	public static AppContext getInstance() {
		if (instance == null) instance = new AppContext();
		return instance;
	}
}
