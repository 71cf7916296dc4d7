/* Stand-in for Google Play services' Result (the client library is not served). */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
