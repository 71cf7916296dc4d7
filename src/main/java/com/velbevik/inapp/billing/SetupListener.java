package com.velbevik.inapp.billing;

/**
 * Told when the connection to the store is set up; the default does nothing.
 */
public interface SetupListener {

	default void onSetupFinished(PurchaseResult result) {
	}
}
