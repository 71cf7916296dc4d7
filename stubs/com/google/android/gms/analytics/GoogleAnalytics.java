/*
 * Stand-in for Google Analytics (the Play services client library is not served, and its server
 * can't be had): trackers write their hits to the log, and nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private boolean dryRun;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public void setDryRun(boolean dryRun) {
		this.dryRun = dryRun;
	}

	/** Hits are never queued here, so there is nothing to send. */
	public void dispatchLocalHits() {
	}

	public Tracker newTracker(int configResId) {
		return new Tracker(dryRun);
	}
}
