package com.velbevik.itinerary;

import android.content.Context;
import android.location.Location;

import com.velbevik.enums.ManeuverType;
import com.velbevik.enums.TravelMode;
import com.velbevik.storage.RouteInstruction;
import com.reor_global.barbados.guide.R;

import java.util.List;

/**
 * The walking route between two points when no street network is at hand: one leg on foot,
 * headed in the compass direction of the destination, as long as the distance between them.
 */
public class RouteSearchFallback {

	/** computeRoute's code for a route found; 0 means none. */
	public static final int ROUTE_FOUND = 2;

	static final int[] DIRECTIONS = { R.string.NORTH, R.string.NORTH_EAST, R.string.EAST, R.string.SOUTH_EAST,
			R.string.SOUTH, R.string.SOUTH_WEST, R.string.WEST, R.string.NORTH_WEST };

	protected Context context;
	protected String storagePath;
	protected org.mapsforge.a.a.a_2 startPoint;
	protected org.mapsforge.a.a.a_2 endPoint;
	/** Length of the last route computed, in metres. */
	public double routeLength = 0.0D;

	public RouteSearchFallback(Context context, String storagePath) {
		this.context = context;
		this.storagePath = storagePath;
	}

	/**
	 * The route runs from start to end.
	 */
	public final void setEndpoints(org.mapsforge.a.a.a_2 start, org.mapsforge.a.a.a_2 end) {
		this.startPoint = start;
		this.endPoint = end;
	}

	public final void setEndPoint(org.mapsforge.a.a.a_2 end) {
		this.endPoint = end;
	}

	/**
	 * The compass direction, as a string resource, of a bearing in degrees.
	 */
	static int directionOf(float bearing) {
		int sector = Math.round(((bearing % 360) + 360) % 360 / 45f) % 8;
		return DIRECTIONS[sector];
	}

	/**
	 * Appends the points and the steps of the route from start to end. Returns ROUTE_FOUND, or 0
	 * when an end point is missing.
	 */
	public int computeRoute(List paths, List instructions) {
		routeLength = 0.0D;
		if (startPoint == null || endPoint == null) {
			return 0;
		}
		float[] results = new float[2];
		Location.distanceBetween(startPoint.getLatitude(), startPoint.getLongitude(), endPoint.getLatitude(),
				endPoint.getLongitude(), results);
		routeLength = results[0];
		RouteInstruction head = new RouteInstruction();
		head.maneuver = ManeuverType.HEAD;
		head.travelMode = TravelMode.WALK;
		head.name1Id = directionOf(results[1]);
		head.distance = results[0];
		head.point = startPoint;
		paths.add(startPoint);
		paths.add(endPoint);
		instructions.add(head);
		return ROUTE_FOUND;
	}

	public void release() {
		context = null;
		startPoint = null;
		endPoint = null;
	}
}
