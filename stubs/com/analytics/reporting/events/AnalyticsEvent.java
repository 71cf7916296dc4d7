/* Stand-in for an outside analytics event (see AnalyticsTracker): a name and its parameters. */
package com.analytics.reporting.events;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AnalyticsEvent {

	private final String name;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public AnalyticsEvent(String name) {
		this.name = name;
	}

	public AnalyticsEvent addParam(String key, String value) {
		params.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return name + " " + params;
	}
}
