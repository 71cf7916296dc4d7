package com.velbevik.session;

import com.velbevik.enums.AccommodationType;

/**
 * Which list of places the guide browser shows: set when a list opens, read by its screens.
 * Not synchronized, like SessionFlags: use it from the UI thread.
 */
public final class AppState {
	private static AppState instance = null;

	public AccommodationType accommodationType;

	private AppState() {
	}

	public static AppState getInstance() {
		if (instance == null) instance = new AppState();
		return instance;
	}
}
