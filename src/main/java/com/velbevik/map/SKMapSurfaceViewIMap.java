/*
 * Adapts a Skobbler map view holder to MtripMap. Most calls fetch the inner SKMapSurfaceView and
 * do nothing when it is not yet available. Device fixes go to the shared SKPositionerManager, at
 * most one per second, and destroy clears annotations, overlays, cached routes and the local view
 * caches.
 */
package com.velbevik.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.velbevik.osm.items.MapArea;
import com.velbevik.util.DebugLog;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteManager;

import org.mapsforge.a.a.a_2;
import org.mapsforge.a.a.b;

public class SKMapSurfaceViewIMap extends SKMapViewHolder implements MtripMap {

	private SparseArray<View> annotationViews = new SparseArray<View>();
	/**
	 * Time in milliseconds of the last fix forwarded; starting at 0 lets the first real fix
	 * through the throttle.
	 */
	private long lastLocationTime;
	private MapArea region;
	private boolean destroyed = false;
	public SKMapSurfaceViewIMap(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		destroyed = false;
	}

	public SKMapSurfaceViewIMap(Context context) {
		super(context);
		destroyed = false;
	}

	private int currentZoom = -1;
	private int pendingZoom = -1;

	private SparseArray<View> overlayViews = new SparseArray<View>();
	private SparseArray<View> markerViews = new SparseArray<View>();

	@Override
	public final void pause() {
		this.onPause();
	}

	@Override
	public final b getMapPosition() {
		a_2 geoPoint = getMapCenter();
		// Null when there is no surface view, because getMapCenter then returns null; otherwise
		// the centre is paired with the truncated zoom.
		return geoPoint == null ? null : new b(geoPoint, this.getZoomLevel2());
	}

	@Override
	public final void showLocation(Location location, byte zoom) {
		SKMapSurfaceView map = this.getMapSurfaceView();
		if (map != null) {
			// SKCoordinate takes longitude before latitude.
			SKCoordinate coordinate = new SKCoordinate(location.getLongitude(), location.getLatitude());
			SKCoordinateRegion region = new SKCoordinateRegion(coordinate, zoom);
			// The visible region is set without animation to apply the zoom, then the map is
			// centred explicitly on the same coordinate.
			map.changeMapVisibleRegion(region, false);
			map.centerMapOnPosition(coordinate);
		}
	}

	@Override
	public final void animateToLocation(Location location, byte zoomTo) {
		SKMapSurfaceView map = this.getMapSurfaceView();
		// Moves only the centre, using the smooth variant with 100 as its second argument.
		if (map != null)
			map.centerMapOnPositionSmooth(new SKCoordinate(location.getLongitude(), location.getLatitude()), 100);
	}

	@Override
	public final void showRegion(MapArea region, boolean showSelection, boolean animate) {
		this.region = region;
		SKMapSurfaceView map = this.getMapSurfaceView();
		if (map != null) {
			a_2 geoPoint = region.getCenter();
			// The region's rowIndex is passed where showLocation passes its zoom level.
			SKCoordinateRegion skregion = new SKCoordinateRegion(geoPoint, region.rowIndex);
			map.changeMapVisibleRegion(skregion, false);
			map.centerMapOnPosition(geoPoint);
		}
	}

	@Override
	public final void reportLocation(Location location) {
		if (getMapSurfaceView() == null)
			return;
		
		if (location == null) {
			// A null fix becomes a placeholder at latitude and longitude -1 that is reported at
			// once, outside the throttle and without updating lastLocationTime.
			location = new Location(LocationManager.PROVIDERS_CHANGED_ACTION);
			location.setLatitude(-1);
			location.setLongitude(-1);
			SKPositionerManager.getInstance().reportNewGPSPosition(new SKPosition(location));			
		}
		// do this at most every second
		else if (System.currentTimeMillis() - lastLocationTime > 1000) {
			lastLocationTime = System.currentTimeMillis();
			
			// These calls change the caller's Location object, so only position and time reach the
			// positioner.
			location.removeBearing();
			location.removeAccuracy();
			location.removeAltitude();
			location.removeSpeed();
			SKPositionerManager.getInstance().reportNewGPSPosition(new SKPosition(location));
		}
	}

	@Override
	public final void resume() {
		this.onResume();
	}

	@Override
	public final void destroy() {
		destroyed = true;
		
		new DebugLog("deleteAllAnnotationsAndCustomPOIs");
		SKMapSurfaceView map = getMapSurfaceView();
		if (map != null) {
			map.deleteAllAnnotationsAndCustomPOIs();
			map.clearAllOverlays();
		}
		// Routes are cleared on the singleton even when the surface view is missing.
		SKRouteManager.getInstance().clearAllRoutesFromCache();
		SKRouteManager.getInstance().clearCurrentRoute();
		region = null;
		// The caches are nulled after clearing, so a second destroy skips these blocks.
		if (overlayViews != null) {
			overlayViews.clear();
			overlayViews = null;
		}
		if (annotationViews != null) {
			annotationViews.clear();
			annotationViews = null;
		}
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final byte getZoomLevel2() {
		SKMapSurfaceView map = getMapSurfaceView();
		// The float zoom is cut to an int and then a byte, dropping the fraction: 14.7 becomes 14.
		return (byte) (int) map.getZoomLevel();
	}

	@Override
	public final a_2 getMapCenter() {
		SKMapSurfaceView view = this.getMapSurfaceView();
		return view == null ? null : new a_2(view.getMapCenter());
	}
}
