/*
 * Implements MtripMap on a Google Maps SupportMapFragment. The GoogleMap is only held once the
 * callback from requestMap runs, so camera, zoom, marker and refresh calls need that to have
 * happened, while getMapPosition and getMapCenter return null instead. destroy drops the map
 * reference, and the public helpers pass camera updates, markers and polylines straight to the
 * map.
 */
package com.velbevik.map.google;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.velbevik.map.MtripMap;
import com.velbevik.osm.items.MapArea;
import com.velbevik.util.AppUtils;

import org.mapsforge.a.a.a_2;
import org.mapsforge.a.a.b;

public class GoogleMtripMap extends SupportMapFragment implements MtripMap {

	@Override
	public final void pause() {
		this.onPause();
	}

    @Override
    public final b getMapPosition() {
    	b result = null;
    	try {
	        // Any exception while reading the camera is swallowed, so callers get null just as
	        // when no map is held; the zoom is truncated to a byte.
	        if (this.googleMap != null) {
	            CameraPosition pos = this.googleMap.getCameraPosition();
	            result = new b(new a_2(pos.target.latitude, pos.target.longitude),
	                    (byte)pos.zoom);
	        }
    	}
    	catch (Exception ex) {
    		
    	}
        return result;
    }
    
    @Override
    public final void animateToLocation(Location p, byte zoom) {
    	// Moves the camera at once, exactly as showLocation does.
    	this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(p.getLatitude(), p.getLongitude()), zoom));
	}
	
    @Override
	public final void showLocation(Location p, byte zoom) {
    	this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(p.getLatitude(), p.getLongitude()), zoom));
	}
    
    private MapArea region;
    
	@Override
	public final void showRegion(MapArea region, boolean showSelection, boolean animate) {
		this.region = region;
		// minLat and minLon form the south-west corner and maxLat and maxLon the north-east one,
		// with zero padding.
		this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
				new LatLng(region.minLat, region.minLon),
				new LatLng(region.maxLat, region.maxLon)), 0));
	}

	@Override
	public final void reportLocation(Location p) {
	}
	
	@Override
	public final void resume() {
	}

	@Override
	public final void destroy() {
		this.region = null;
		// Afterwards getMapPosition and getMapCenter return null, and calls that use the map need
		// requestMap to run again.
		this.googleMap = null;
	}
	
	@Override
	public final void refresh() {
		// The my-location layer is turned on only with location permission; its button and the
		// compass are hidden either way.
		if (AppUtils.hasLocationPermission(this.getContext())) {
			this.googleMap.setMyLocationEnabled(true);
		}
		UiSettings ui = this.googleMap.getUiSettings();
		ui.setMyLocationButtonEnabled(false);
		ui.setCompassEnabled(false);
	}

	@Override
	public final byte getZoomLevel2() {
    	return (byte)this.googleMap.getCameraPosition().zoom;
	}

    @Override
    public final a_2 getMapCenter() {
    	a_2 p = null;
    	try {
    		// A null position throws inside the try, which turns into a null result.
    		p = this.getMapPosition().a;
    	}
    	catch (Exception ex) {
    		
    	}
    	return p;
    }

    /**
     * Package-private; assigned by the requestMap callback and nulled by destroy.
     */
    GoogleMap googleMap;
    
    public final GoogleMap getGoogleMap() {
    	return this.googleMap;
    }

    public final void requestMap(final OnMapReadyCallback callback) {
    	this.getMapAsync(new OnMapReadyCallback() {
    		@Override
    		public final void onMapReady(GoogleMap map) {
    			// The field is set before the caller's callback so that callback can already use
    			// this object's map methods.
    			googleMap = map;
    			callback.onMapReady(map);
    		}
    	});
    }

	public final MapArea getRegion() {
		return this.region;
	}

	public final void moveCamera(CameraUpdate update) {
		this.googleMap.moveCamera(update);
	}

	public final void animateCamera(CameraUpdate cameraUpdate) {
		this.googleMap.animateCamera(cameraUpdate);
	}

	public final void addMarker(MarkerOptions opt) {
		this.googleMap.addMarker(opt);
	}
	public final void addPolyline(PolylineOptions opt) {
		this.googleMap.addPolyline(opt);
	}

	public final void clearMap() {
		this.googleMap.clear();
	}
}
