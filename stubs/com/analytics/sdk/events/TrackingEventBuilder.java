/* Stand-in for an outside analytics event builder (see AnalyticsTracker): the product bought. */
package com.analytics.sdk.events;

public final class TrackingEventBuilder {

	private String sku;

	public TrackingEventBuilder withSku(String sku) {
		this.sku = sku;
		return this;
	}

	@Override
	public String toString() {
		return "purchase started: " + sku;
	}
}
