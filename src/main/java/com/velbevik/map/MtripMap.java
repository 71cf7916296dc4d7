/*
 * Shared contract for map views: callers move the camera to a location or region, read back the
 * centre and zoom, pass in device fixes, and drive pause, resume, refresh and destroy.
 */
package com.velbevik.map;

import android.location.Location;

import com.velbevik.osm.items.MapArea;

import org.mapsforge.a.a.b;
import org.mapsforge.a.a.a_2;

public interface MtripMap {
    
	void				pause();
	
	b			getMapPosition();
	
	void				showLocation(Location p, byte zoom);
	void				animateToLocation(Location p, byte zoom);
	
	a_2                 getMapCenter();
	byte 				getZoomLevel2();
	
	void				showRegion(MapArea region, boolean showSelection, boolean animate);
	
	void				reportLocation(Location p);
	
	void				resume();
	void				destroy();

	void 				refresh();
}
