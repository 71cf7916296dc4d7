/*
 * Pairs a store response code with its message as an unchanging value; any nonzero code is a
 * failure, and toString shows both.
 */
package com.velbevik.inapp.billing;

/**
 * The store's response code with its message. 0 is success.
 */
public final class PurchaseResult {

	private final int response;

	private final String message;

	public PurchaseResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Negative codes such as busy (-1010) or canceled (-1005) also count as failures.
	 */
	public boolean isFailure() {
		return response != 0;
	}

	@Override
	public String toString() {
		return "PurchaseResult: " + message + " (response: " + response + ")";
	}
}
