package com.velbevik.session;

import com.velbevik.enums.BrowserMode;

/**
 * How the place screens were reached (guide, favourites, adding to the trip...).
 * Not synchronized, like SessionFlags: use it from the UI thread.
 */
public final class AppSession {
	private static AppSession instance = null;

	public BrowserMode browserMode;

	private AppSession() {
	}

	public static AppSession getInstance() {
		if (instance == null) instance = new AppSession();
		return instance;
	}
}
