package com.velbevik.itinerary;

import android.content.Context;

import java.util.List;

/**
 * The router of the public-transport mode: a walk to the transit entry, the ride, and a walk from
 * the transit exit. The guide ships no transit network with its route file, so no ride is found
 * and the caller falls back to the walking route.
 */
public final class RouteSearch extends RouteSearchFallback {

	/** Time of the ride, in minutes. */
	public double transitLength = 0.0D;
	public org.mapsforge.a.a.a_2 transitEntry;
	public org.mapsforge.a.a.a_2 transitExit;

	public RouteSearch(Context context, String storagePath) {
		super(context, storagePath);
	}

	public final void setTransitEndpoints(org.mapsforge.a.a.a_2 start, org.mapsforge.a.a.a_2 end) {
		setEndpoints(start, end);
	}

	/**
	 * Appends the ride's points and steps and sets transitEntry, transitExit and transitLength;
	 * with no stations known nothing is appended.
	 */
	public final void computeTransitRoute(List paths, List instructions) {
		transitLength = 0.0D;
		transitEntry = null;
		transitExit = null;
	}

	public final boolean hasPublicTransport() {
		return transitEntry != null && transitExit != null;
	}
}
