package com.velbevik.osm.views.balloon;

import android.content.Context;

import com.velbevik.dao.AttractionDao;

/**
 * The map that locates one place, or one journal entry with its picture.
 */
public final class PoiMapView extends AbstractOsmMapView {

	public PoiMapView(Context context, AttractionDao dataSource) {
		super(context, dataSource);
	}
}
