package com.velbevik.osm.views.balloon;

import com.velbevik.osm.items.MapItem;

/**
 * The marker of a place of the guide, as against a journal entry or the user's position.
 */
public final class AttractionOverlayItem extends org.mapsforge.android.maps.c.f {

	public AttractionOverlayItem(MapItem item) {
		super(item, item.title, item.subtitle);
	}
}
