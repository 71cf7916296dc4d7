/*
 * Stand-in for an outside crash reporter that the code names com.analytics.reporting (no
 * package is served under this name, and its server can't be had): reports go to the log.
 */
package com.analytics.reporting;

import android.util.Log;

public final class ErrorHandler {

	private ErrorHandler() {
	}

	public static void logException(Throwable throwable) {
		Log.w("ErrorHandler", "reported", throwable);
	}
}
