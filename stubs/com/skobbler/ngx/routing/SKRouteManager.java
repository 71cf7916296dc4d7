/*
 * Stand-in for the skobbler map SDK's route manager (see com.skobbler.ngx.SKCoordinate). The
 * routing engine is not rebuilt, so there are never routes to clear.
 */
package com.skobbler.ngx.routing;

public class SKRouteManager {

	private static final SKRouteManager INSTANCE = new SKRouteManager();

	public static SKRouteManager getInstance() {
		return INSTANCE;
	}

	public void clearAllRoutesFromCache() {
	}

	public void clearCurrentRoute() {
	}
}
