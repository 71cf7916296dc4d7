/*
 * List row for one city, keeping the raw database key beside the label shown in description.
 */
package com.velbevik.view.fragment.dialog;

import com.velbevik.view.document.PoiItem;

public final class CityKeyItem extends PoiItem
{
	String key;

	public CityKeyItem( String key, String description, int order, boolean enabled )
	{
		super( "", description, order, enabled );

		this.key = key;
	}

}
