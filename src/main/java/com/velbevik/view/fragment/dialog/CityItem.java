/*
 * PoiItem for a city entry: the name, withAttractions value and enabled flag go to PoiItem, and it
 * adds bold, downloaded and the city id.
 */
package com.velbevik.view.fragment.dialog;

import com.velbevik.view.document.PoiItem;

public final class CityItem extends PoiItem {
	boolean bold;
	boolean downloaded;
	int cityId;
	public CityItem(boolean bold, String city, int withAttractions, int cityId, boolean enabled, boolean downloaded) {
		super("", city, withAttractions, enabled);
		this.bold = bold;
		this.downloaded = downloaded;
		this.cityId = cityId;
	}
}
