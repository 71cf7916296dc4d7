/*
 * Stand-in for an outside crash reporter that the code names com.crashlog.core (no package is
 * served under this name, and its server can't be had): the keys that later reports would carry
 * go to the log.
 */
package com.crashlog.core;

import android.util.Log;

public final class ErrorHandler {

	private ErrorHandler() {
	}

	public static void setCustomKey(String key, String value) {
		Log.i("ErrorHandler", key + "=" + value);
	}
}
