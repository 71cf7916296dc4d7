package com.velbevik.inapp.billing;

/**
 * A product of the store and its purchase status code (0 when owned).
 */
public final class SkuDetails {

	private final String sku;

	private final int statusCode;

	public SkuDetails(String sku, int statusCode) {
		this.sku = sku;
		this.statusCode = statusCode;
	}

	public String getSku() {
		return sku;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
