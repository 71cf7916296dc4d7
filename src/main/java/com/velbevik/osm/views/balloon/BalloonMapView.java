package com.velbevik.osm.views.balloon;

import android.content.Context;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.GeoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The map to locate a place or a street, the places around it with their balloons.
 */
public final class BalloonMapView extends AbstractOsmMapView {

	public BalloonMapView(Context context, AttractionDao dataSource) {
		super(context, dataSource);
	}

	/**
	 * The folder of the offline map, or null while the guide has none.
	 */
	public final String getMapSource() {
		String path = GeoUtils.getMapPath(getContext());
		return path != null && new File(path).exists() ? path : null;
	}

	/**
	 * Draws the lines; with center, fits the map around all their points.
	 */
	public final void drawRoutes(List routes, boolean center) {
		setRoutes(routes);
		if (center && routes != null) {
			List points = new ArrayList();
			for (Object line : routes) {
				points.addAll((List) line);
			}
			fitPoints(points);
		}
	}
}
