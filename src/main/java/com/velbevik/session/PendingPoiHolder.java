package com.velbevik.session;

import com.velbevik.model.Poi;

/**
 * A place being added while its position is picked on the map.
 * Not synchronized, like SessionFlags: use it from the UI thread.
 */
public final class PendingPoiHolder {
	private static PendingPoiHolder instance = null;

	public Poi pendingPoi;

	private PendingPoiHolder() {
	}

	public static PendingPoiHolder getInstance() {
		if (instance == null) instance = new PendingPoiHolder();
		return instance;
	}
}
