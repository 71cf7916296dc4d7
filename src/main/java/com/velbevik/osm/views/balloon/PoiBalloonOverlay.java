/*
 * Wraps one MapItem in an overlay showing an arrowless balloon, and passes taps on it to the map's
 * listener.
 */
package com.velbevik.osm.views.balloon;

import android.graphics.drawable.Drawable;

import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.bubble.MarkerDrawables;
import com.velbevik.osm.views.overlay.ItemOverlay;
import com.velbevik.util.FontLoader;
import com.reor_global.barbados.guide.R;

final class PoiBalloonOverlay extends ItemOverlay {

    final MapIntentFactory map;

    PoiBalloonOverlay(MapIntentFactory map, MapItem item) {
        super(item);
        this.map = map;
    }

    @Override
    public final Drawable createDrawable(org.mapsforge.a.a.a_2 point) {
        MapItem item = (MapItem) point;
        Drawable drawable;
        // The cast fails for anything but a MapItem; imageName is refreshed from the data source
        // each time a drawable is built.
        item.imageName = map.dataSource.getImageName(item.poiId);
        // Items with tripId 900000 use the no-arrow layout with FontLoader.mtripFont, and all
        // others use the default arrowless balloon.
        if (item.tripId == 900000) {
            drawable = MarkerDrawables.createPoiBalloon(item, map.getMapView(), map.getContext(), R.layout.custom_balloon_overlay_osm_no_arrow, FontLoader.mtripFont(map.getContext()));
        } else {
            drawable = MarkerDrawables.createPoiBalloonNoArrow(item, map.getMapView(), map.getContext());
        }
        return drawable;
    }

    @Override
    public final boolean onTap() {
        if (map.listener != null && item != null) {
            map.listener.onItemSelected(item);
        }
        // Always reports the tap as handled, even without a listener.
        return true;
    }
}
