/* Stand-in for an outside analytics action (see AnalyticsTracker): a label and a value. */
package com.analytics.reporting.events;

public final class AnalyticsAction {

	private String label;
	private boolean value;

	public AnalyticsAction setLabel(String label) {
		this.label = label;
		return this;
	}

	public AnalyticsAction setValue(boolean value) {
		this.value = value;
		return this;
	}

	@Override
	public String toString() {
		return "action " + label + "=" + value;
	}
}
