package com.velbevik.osm.views.overlay;

import android.graphics.drawable.Drawable;

import com.velbevik.osm.items.MapItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Places drawn on the map. A balloon overlay holds the one place it belongs to in item and
 * draws it with createDrawable(); the places overlay of a map holds all the places shown.
 */
public class ItemOverlay {

	protected final MapItem item;
	private final List items = Collections.synchronizedList(new ArrayList());

	public ItemOverlay(MapItem item) {
		this.item = item;
		if (item != null) {
			items.add(item);
		}
	}

	public final MapItem getItem() {
		return item;
	}

	/**
	 * The live list of places; lock it to iterate.
	 */
	public final List getItems() {
		return items;
	}

	/**
	 * Replaces the places by those given.
	 */
	public final void update(List newItems) {
		synchronized (items) {
			items.clear();
			items.addAll(newItems);
		}
	}

	/**
	 * What this overlay draws at a point; none by default.
	 */
	public Drawable createDrawable(org.mapsforge.a.a.a_2 point) {
		return null;
	}

	/**
	 * Called when the overlay is tapped; true when the tap is used.
	 */
	public boolean onTap() {
		return false;
	}
}
