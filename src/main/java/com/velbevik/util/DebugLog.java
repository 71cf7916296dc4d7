package com.velbevik.util;

import android.util.Log;

/**
 * A trace point: making one writes its message to the debug log.
 */
public final class DebugLog {
	private static final String TAG = "DebugLog";

	public DebugLog(String message) {
		Log.d(TAG, message);
	}
}
