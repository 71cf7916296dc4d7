package com.velbevik.session;

import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;

/**
 * The place screen that is open (or that the postcard was opened from), for the tool bar to
 * return to, and the selection of the coupon screens.
 * Not synchronized, like SessionFlags: use it from the UI thread.
 */
public final class PoiScreenTracker {
	private static PoiScreenTracker instance = null;

	public Class<? extends AbstractGuideHtmlPoiActivity> targetClass;

	public Object selection;

	private PoiScreenTracker() {
	}

	public static PoiScreenTracker getInstance() {
		if (instance == null) instance = new PoiScreenTracker();
		return instance;
	}
}
