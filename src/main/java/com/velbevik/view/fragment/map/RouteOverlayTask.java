package com.velbevik.view.fragment.map;

import com.velbevik.osm.items.MapArea;

/**
 * Map load task that loads nothing in background for the navigation map.
 */
final class RouteOverlayTask extends MapLoadTask {

    private final MapNavigationFragment owner;

    RouteOverlayTask(MapNavigationFragment mapNavigationFragment, MapArea mapArea, boolean canUseLocalCache,
            boolean hasAuthorizedNetwork) {
        super(mapNavigationFragment, mapArea, false, false);
        owner = mapNavigationFragment;
    }

    /**
     * Nothing is loaded in the background; items and routes are drawn by the fragment's other
     * tasks.
     */
    @Override
    protected Object doInBackground(Object[] arguments) {
        return null;
    }

}
