/* Stand-in for Google Play services' ResultCallback (the client library is not served). */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
