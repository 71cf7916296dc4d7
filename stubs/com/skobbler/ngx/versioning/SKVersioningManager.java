/* Stand-in for the skobbler map SDK's map versions (see com.skobbler.ngx.SKCoordinate): maps are never updated here. */
package com.skobbler.ngx.versioning;

public class SKVersioningManager {

	private static final SKVersioningManager INSTANCE = new SKVersioningManager();

	private SKMapUpdateListener mapUpdateListener;

	public static SKVersioningManager getInstance() {
		return INSTANCE;
	}

	public void setMapUpdateListener(SKMapUpdateListener listener) {
		mapUpdateListener = listener;
	}
}
