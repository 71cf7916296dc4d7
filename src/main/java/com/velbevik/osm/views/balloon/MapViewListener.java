package com.velbevik.osm.views.balloon;

import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.overlay.ItemOverlay;

/**
 * What a map tells its fragment: a place chosen from its balloon, a place tapped (with the
 * marker and the balloon overlay made for it), and a tap away from every place.
 */
public interface MapViewListener {

	void onItemSelected(MapItem item);

	void showOverlayItem(org.mapsforge.android.maps.c.f source, MapItem item, ItemOverlay overlay);

	void clearOverlays();
}
