/*
 * Stand-in for Google Play services' PendingResult (the client library is not served). The
 * stand-in APIs compute their result when asked; a callback gets it on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public final R await() {
		return result;
	}

	public final R await(long time, TimeUnit unit) {
		return result;
	}

	public final void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
