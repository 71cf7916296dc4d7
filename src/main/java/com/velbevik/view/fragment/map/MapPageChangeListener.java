/*
 * Reacts to direction banner swipes by storing the selected page as the current direction,
 * centring the owner's map on that instruction's point and zooming so that two route points fit.
 * It reads the owner's bannerGallery adapter, which it casts to DirectionsBannerAdapter.
 */
package com.velbevik.view.fragment.map;

import android.location.Location;
import android.support.v4.view.ViewPager;

import com.velbevik.osm.views.balloon.MapIntentFactory;
import com.velbevik.osm.views.balloon.OsmMap;
import com.velbevik.storage.RouteInstruction;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the page selection on map related views
 */
final class MapPageChangeListener implements ViewPager.OnPageChangeListener {

    private final MapNavigationFragment owner;

    private boolean firstPage;

    /**
     * Constructor
     */
    MapPageChangeListener(MapNavigationFragment mapNavigationFragment) {
        super();
        owner = mapNavigationFragment;
        firstPage = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Does nothing

    }

    @Override
    public void onPageScrolled(final int position, final float offset, final int pageOffsetPixels) {
        /**
         * Does nothing since we handle this part with onPageSelected()
         */
    }

    @Override
    public void onPageSelected(int i) {
        // Storing the index lets onLoadFinished reselect this page when the instructions are
        // reloaded.
        AppPreferences.setCurrentDirection(i, owner.getAppContext());
        DirectionsBannerAdapter directionsBannerAdapter = (DirectionsBannerAdapter) owner.bannerGallery.getAdapter();
        RouteInstruction route = directionsBannerAdapter.getItem(i);
        if (route != null) {
            // A Location with an empty provider only carries the coordinates for centerOn.
            Location location = new Location("");
            location.setLatitude(route.point.getLatitude());
            location.setLongitude(route.point.getLongitude());
            ((OsmMap) owner.map).centerOn(location);

            List<a_2> pois = new ArrayList<a_2>();
            // Page 0 fits getStartPoint and the first point; page i fits its own point and the
            // previous instruction's point, for example page 3 uses points 3 and 2. The first
            // value from computeZoomAndCenter is cast to a byte zoom.
            if (i == 0) {
                pois.add(owner.getStartPoint());
                pois.add(route.point);
            } else if (i > 0 && i - 1 >= 0) {
                pois.add(route.point);
                pois.add(directionsBannerAdapter.getItem(i - 1).point);
            }
            ((OsmMap) owner.map).getMapController()
                    .setZoom((byte) (int) GeoUtils.computeZoomAndCenter(pois, (MapIntentFactory) owner.map)[0]);
        }
    }

}
