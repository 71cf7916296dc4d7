/* Stand-in for a marker of the skobbler map SDK (see com.skobbler.ngx.SKCoordinate): an id and a place. */
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKAnnotation {

	private final int uniqueID;
	private SKCoordinate location;

	public SKAnnotation(int uniqueID) {
		this.uniqueID = uniqueID;
	}

	public int getUniqueID() {
		return uniqueID;
	}

	public void setLocation(SKCoordinate location) {
		this.location = location;
	}
}
