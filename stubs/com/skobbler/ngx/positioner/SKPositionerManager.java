/* Stand-in for the skobbler map SDK's positioner (see com.skobbler.ngx.SKCoordinate): it keeps the last position reported. */
package com.skobbler.ngx.positioner;

public class SKPositionerManager {

	private static final SKPositionerManager INSTANCE = new SKPositionerManager();

	private SKPosition currentPosition;

	public static SKPositionerManager getInstance() {
		return INSTANCE;
	}

	public synchronized void reportNewGPSPosition(SKPosition position) {
		currentPosition = position;
	}
}
