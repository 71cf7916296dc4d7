/*
 * Holds one displayable entry, filled either from a title, body and order or by copying fields
 * from a TripItem; count and rank stay -1 and fromDetails stays false unless the fields are copied
 * from a trip item.
 */
package com.velbevik.view.document;

import com.velbevik.model.TripItem;

public class PoiItem {
	public PoiItem(String title, String body, int order) {
		this(title, body, order, true);
	}

	public PoiItem(String title, String body, int order, boolean isCreatedAsPoiFragment) {
		this.title = title;
		this.description = body;
		this.order = order;
		this.enabled = isCreatedAsPoiFragment;
		this.count = -1;
		this.fromDetails = false;
		this.rank = -1;
	}

	public PoiItem(boolean isCreatedAsPoiFragment, TripItem tripItem) {
		this(isCreatedAsPoiFragment, tripItem, (byte) 0);
		// The delegated constructor set fromDetails to true, so this reset leaves it true only for
		// the byte-marked variant.
		this.fromDetails = false;
	}
	
	/** The byte parameter only tells this constructor apart. */
	public PoiItem(boolean isCreatedAsPoiFragment, TripItem tripItem, byte marker) {
		if (tripItem != null) {
			this.title = tripItem.name;
			this.description = tripItem.description;
			this.order = tripItem.poiId;
			this.enabled = isCreatedAsPoiFragment;
			this.count = tripItem.sortOrder;
			this.fromDetails = true;
			this.rank = tripItem.day;
		}
	}
	public int rank;
	public boolean fromDetails;
	public int count;
	public boolean enabled;
	public String title;
	public String description;
	public int order;
}
