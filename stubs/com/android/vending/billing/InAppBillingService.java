/*
 * Stand-in for the store's in-app billing service (Google Play): no store runs here. It
 * answers unpaid: it owns no purchase and completes none. Only a test's own call to
 * setOwned records a purchase.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class InAppBillingService {

	public static final int RESULT_OK = 0;

	public static final int RESULT_USER_CANCELED = 1;

	public static final int RESULT_ITEM_ALREADY_OWNED = 7;

	private static final Set<String> owned = new LinkedHashSet<>();

	private InAppBillingService() {
	}

	public static synchronized int buy(String sku) {
		return owned.contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED;
	}

	public static synchronized List<String> getPurchases() {
		return new ArrayList<>(owned);
	}

	/** For tests only: records a purchase of the product. */
	public static synchronized void setOwned(String sku) {
		owned.add(sku);
	}

	/** For tests only: forgets every purchase. */
	public static synchronized void reset() {
		owned.clear();
	}
}
