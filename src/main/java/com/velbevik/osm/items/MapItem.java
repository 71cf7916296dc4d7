/*
 * Holds a map marker built on PoiMarker, adding map, selection, journal-entry and marker fields;
 * items compare equal by poiId alone.
 */
package com.velbevik.osm.items;

import com.velbevik.model.Poi;
import com.velbevik.model.PoiMarker;

public final class MapItem extends PoiMarker {

	//map
	public int priority;
	public String kind;
	public int p = 14;

	public boolean selected;

	public int category;
	//selection
	public int routeIndex;
	public int startIndex;
	public int endIndex;
	
	//selection
	public boolean visited;

	//journal entry
	public int id;
	public int type;
	public int subjectId;
	public int color;
	public String symbol;

	//marker
	public int mapType;
	public int poiType;
	public int markerType;
	public int hidden;
	
	public MapItem() {
		super();
	}
	public MapItem(Poi poi) {
		super(poi);
		
		// Copies poiId, parentId and visitCount into the route, start and end index fields and
		// clears the visited flag.
		this.routeIndex = poiId;
		this.startIndex = poi.parentId;
		this.endIndex = poi.visitCount;
		this.visited = false;
	}
	public MapItem(double lat, double lon) {
		super(lat, lon);
	}
	public final android.location.Location getLocation() {
		return f();
	}
	public final boolean equals(Object obj) {
		if(obj != null && obj instanceof MapItem) {
			MapItem i = (MapItem) obj;
			// Only poiId is compared, so a list removal matches any item with the same poiId.
			return this.poiId == i.poiId;
		}
		return false;
	}
	
}
