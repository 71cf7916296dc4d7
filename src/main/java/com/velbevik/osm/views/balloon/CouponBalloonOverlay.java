/*
 * Wraps one MapItem in an overlay whose balloon drawable depends on the item, and passes taps on
 * it to the map's listener.
 */
package com.velbevik.osm.views.balloon;

import android.graphics.drawable.Drawable;

import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.bubble.MarkerDrawables;
import com.velbevik.osm.views.overlay.ItemOverlay;
import com.velbevik.util.FontLoader;
import com.reor_global.barbados.guide.R;

final class CouponBalloonOverlay extends ItemOverlay {

	final MapIntentFactory map;
	
	CouponBalloonOverlay( MapIntentFactory map, MapItem item) {
		super(item);
		this.map = map;
	}
	
	public final Drawable createDrawable(org.mapsforge.a.a.a_2 point) {
		// The point must be a MapItem or the cast throws; imageName is refreshed from the data
		// source before each drawable is built.
		final MapItem item = (MapItem) point;
		final Drawable drawable;
		item.imageName = map.dataSource.getImageName(item.poiId);
		// The coupon kind, matched ignoring case, is tested before the 900000 tripId test; a null
		// kind falls through.
		if("coupon".equalsIgnoreCase(item.kind)) {
			drawable = MarkerDrawables.createPoiBalloon(item, map.getMapView(), map.getContext(), R.layout.custom_balloon_overlay_osm_coupon, FontLoader.mtripSubjectsFont(map.getContext()));
		}else if(item.tripId == 900000) {
			drawable = MarkerDrawables.createPoiBalloonDefault(item, map.getMapView(), map.getContext());
		}else {
			drawable = MarkerDrawables.createPoiBalloon(item, map.getMapView(), map.getContext(), R.layout.custom_balloon_overlay_osm, FontLoader.mtripSubjectsFont(map.getContext()));
		}
		return drawable;
	}
	public final boolean onTap() {
		if (map.listener != null && item != null) {
			map.listener.onItemSelected(item);
		}
		// Returns true even without a listener, so the tap counts as handled.
		return true;
	}
}
