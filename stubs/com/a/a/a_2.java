/*
 * Stand-in for a crash reporter's key setter, under the name that the app's code gives it (no
 * package is served under this name, and its server can't be had): keys go to the log.
 */
package com.a.a;

import android.util.Log;

public final class a_2 {

	private a_2() {
	}

	public static void a(String key, String value) {
		Log.i("CrashReporter", key + "=" + value);
	}
}
