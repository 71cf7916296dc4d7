/*
 * Holds a zoom value plus active and visible flags, either left at defaults or copied from a
 * MapArea; equality compares zoom only.
 */
package com.velbevik.model;

import com.velbevik.osm.items.MapArea;

public final class MapTarget
{
	public int zoom;
	
	public boolean active = false;
	
	public boolean visible = false;

	public MapTarget() {}
	
	public MapTarget(MapArea area) 
	{
		// A disabled area supplies its markerType as zoom instead of its level.
		zoom = area.disabled ? area.markerType:area.level;
		
		visible = area.hidden;
		
		active = area.disabled;
	}

	@Override
	public final boolean equals(Object o)
	{
		// The flags are ignored, so two targets with zoom 12 and different visibility are equal.
		return o instanceof MapTarget && ((MapTarget)o).zoom == zoom;
	}
}
