package com.velbevik.inapp.billing;

import java.util.List;

/**
 * The products that the store says the user owns.
 */
public final class Purchase {

	private final List<String> ownedSkus;

	public Purchase(List<String> ownedSkus) {
		this.ownedSkus = ownedSkus;
	}

	/** The owned product of that id, or null when it isn't owned. */
	public SkuDetails findSkuDetails(String sku) {
		return ownedSkus.contains(sku) ? new SkuDetails(sku, 0) : null;
	}
}
