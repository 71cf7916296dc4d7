package com.velbevik.inapp.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

/**
 * The app's connection to the store's in-app billing: sets it up, starts purchases, reads the
 * owned ones and tells the listeners.
 */
public final class BillingHelper {

	/** The request code of the store's purchase screen. */
	static final int PURCHASE_REQUEST = 10001;

	/** Another request is running. */
	static final int RESULT_BUSY = -1010;

	private final Context context;

	private boolean setupDone;

	private boolean disposed;

	private boolean asyncInProgress;

	private String pendingSku;

	private PurchaseListener pendingListener;

	public BillingHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public void startSetup(SetupListener listener) {
		setupDone = true;
		if (listener != null) {
			listener.onSetupFinished(new PurchaseResult(0, "Setup successful."));
		}
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void dispose() {
		disposed = true;
		setupDone = false;
		pendingListener = null;
	}

	/** Ends the request in progress, so that a new one may start. */
	public void endAsyncOperation() {
		asyncInProgress = false;
	}

	public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener) {
		if (asyncInProgress) {
			listener.onPurchaseFinished(new PurchaseResult(RESULT_BUSY, "Another request is in progress."),
					new SkuDetails(sku, RESULT_BUSY));
			return;
		}
		asyncInProgress = true;
		pendingSku = sku;
		pendingListener = listener;
		int response = InAppBillingService.buy(sku);
		Intent data = new Intent().putExtra("RESPONSE_CODE", response);
		handleActivityResult(PURCHASE_REQUEST, Activity.RESULT_OK, data);
	}

	/** True when the result was the purchase screen's: then it is handled here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST) {
			return false;
		}
		asyncInProgress = false;
		PurchaseListener listener = pendingListener;
		pendingListener = null;
		if (listener == null) {
			return true;
		}
		int response = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
		PurchaseResult result;
		if (resultCode == Activity.RESULT_OK && response == 0) {
			result = new PurchaseResult(0, "Success");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new PurchaseResult(-1005, "User canceled.");
		} else if (response == InAppBillingService.RESULT_ITEM_ALREADY_OWNED) {
			result = new PurchaseResult(response, "Item already owned.");
		} else {
			result = new PurchaseResult(response, "Purchase not completed.");
		}
		listener.onPurchaseFinished(result, new SkuDetails(pendingSku, response));
		return true;
	}

	/** The user's owned products, or null when there are none. */
	public Purchase queryPurchase() throws BillingException {
		if (!setupDone) {
			throw new BillingException("Billing is not set up.");
		}
		java.util.List<String> owned = InAppBillingService.getPurchases();
		return owned.isEmpty() ? null : new Purchase(owned);
	}
}
