/* Stand-in for Google Play services' location listener (the client library is not served). */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
