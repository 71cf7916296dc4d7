package com.velbevik.inapp.billing;

/**
 * Told when a purchase flow ends, with the product that was asked for.
 */
public interface PurchaseListener {

	void onPurchaseFinished(PurchaseResult result, SkuDetails sku);
}
