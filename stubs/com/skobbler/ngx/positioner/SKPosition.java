/* Stand-in for a position reported to the skobbler map SDK (see com.skobbler.ngx.SKCoordinate). */
package com.skobbler.ngx.positioner;

import android.location.Location;

public class SKPosition {

	final Location location;

	public SKPosition(Location location) {
		this.location = new Location(location);
	}
}
