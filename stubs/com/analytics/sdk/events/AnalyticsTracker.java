/*
 * Stand-in for an outside analytics service that the code names com.analytics.sdk (no package
 * is served under this name, and its server can't be had): events go to the log.
 */
package com.analytics.sdk.events;

import android.util.Log;

public final class AnalyticsTracker {

	private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

	public static AnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void logEvent(TrackingEventBuilder event) {
		Log.i("AnalyticsTracker", String.valueOf(event));
	}
}
