package com.velbevik.session;

import com.velbevik.enums.BrowserMode;

/**
 * How the place screens were reached (guide, favourites, adding to the trip...).
 * Not synchronized, like SessionFlags: use it from the UI thread.
 */
public final class AppSession {
	private static AppSession instance = null;

	/** The guide's own browsing until a list or tour sets another (the place page reads it as non-null). */
	public BrowserMode browserMode = BrowserMode.GUIDE_BROWSER;

	private AppSession() {
	}

	public static AppSession getInstance() {
		if (instance == null) instance = new AppSession();
		return instance;
	}
}
