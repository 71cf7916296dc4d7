package com.velbevik.osm.views.balloon;

import android.content.Context;
import android.location.Location;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.Poi;
import com.velbevik.osm.items.MapItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of the route to a place: the places of the guide, the two ends of the route, the route
 * itself, and the user's position.
 */
public final class OsmMap extends AbstractOsmMapView {

	private final List<MapItem> routeEnds = new ArrayList<MapItem>();

	public OsmMap(Context context, AttractionDao dataSource) {
		super(context, dataSource);
	}

	/**
	 * The places of this map are those given to showItems.
	 */
	@Override
	public final void loadItems() {
	}

	public final void showItems(List items) {
		List all = new ArrayList();
		if (items != null) {
			all.addAll(items);
		}
		all.addAll(routeEnds);
		if (userItem != null) {
			all.add(userItem);
		}
		itemOverlay.update(all);
		refresh();
	}

	public final Location getMyLocation() {
		return myLocation;
	}

	public final void centerOn(Location location) {
		getMapPosition().setCenter(location.getLatitude(), location.getLongitude());
		refresh();
	}

	/**
	 * Marks the start and the destination of the route on the map.
	 */
	public final void showRouteEnds(Poi end, Poi start) {
		synchronized (itemOverlay.getItems()) {
			itemOverlay.getItems().removeAll(routeEnds);
			routeEnds.clear();
			for (Poi poi : new Poi[] { start, end }) {
				if (poi != null && poi.hasCoordinates()) {
					MapItem item = new MapItem(poi);
					item.kind = "route";
					routeEnds.add(item);
				}
			}
			itemOverlay.getItems().addAll(routeEnds);
		}
		refresh();
	}

	/**
	 * Takes the previous route off the map before a new one is computed.
	 */
	public final void prepareRoute() {
		setRoutes(null);
	}

	/**
	 * Draws the route through the points and fits the map around it; returns the zoom and the
	 * centre's latitude and longitude, or null for no points.
	 */
	public final double[] drawRoute(List points, boolean ready) {
		List<List> lines = new ArrayList<List>();
		lines.add(points);
		setRoutes(lines);
		return fitPoints(points);
	}

	public final void clearRoute() {
		setRoutes(null);
		synchronized (itemOverlay.getItems()) {
			itemOverlay.getItems().removeAll(routeEnds);
			routeEnds.clear();
		}
		refresh();
	}
}
