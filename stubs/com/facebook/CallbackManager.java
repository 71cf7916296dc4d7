/*
 * Stand-in for the Facebook SDK's callback manager (see FacebookSdk). No Facebook screen is ever
 * started here, so no activity result belongs to it.
 */
package com.facebook;

import android.content.Intent;

public final class CallbackManager {

	private CallbackManager() {
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static final class Factory {

		private Factory() {
		}

		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
