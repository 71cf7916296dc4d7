/*
 * Stand-in for the Facebook SDK (not served; Facebook's sign-in and sharing can't be had here).
 * In this stand-in, signing in and sharing never succeed on their own: they report an error.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context applicationContext;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
