/* Stand-in for a Google Analytics tracker (see GoogleAnalytics): hits go to the log only. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {

	private final boolean dryRun;
	private final Map<String, String> fields = new HashMap<String, String>();
	private String screenName;

	Tracker(boolean dryRun) {
		this.dryRun = dryRun;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/** A field sent with every later hit, such as the user id under "&uid". */
	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> params = new HashMap<String, String>(fields);
		params.putAll(hit);
		if (screenName != null) {
			params.put("&cd", screenName);
		}
		if (!dryRun) {
			Log.i("Analytics", params.toString());
		}
	}
}
