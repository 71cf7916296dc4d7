package com.velbevik.inapp.billing;

/**
 * A store request that could not be made.
 */
public final class BillingException extends Exception {

	public BillingException(String message) {
		super(message);
	}
}
