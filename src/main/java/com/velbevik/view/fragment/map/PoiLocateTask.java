/*
 * Loads map items, and street or route-end drawing depending on the owner's map mode, off the UI
 * thread, then updates the owner's views on completion. In ROUTAGE mode the background result is
 * the destination POI name. onPostExecute shows that name and starts route computation through
 * cancelLoadTask. Modes other than STREETS and ROUTAGE reset the route instead.
 */
package com.velbevik.view.fragment.map;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.velbevik.model.Poi;
import com.velbevik.osm.views.balloon.OsmMap;

import org.mapsforge.a.a.a_2;

/**
 * Shows the map items and, in routing mode, the route ends asynchronously
 */
final class PoiLocateTask extends AsyncTask<Integer, Integer, Object> {

    private final MapNavigationFragment owner;

    PoiLocateTask(MapNavigationFragment mapNavigationFragment) {
        super();
        owner = mapNavigationFragment;

    }

    @Override
    protected Object doInBackground(Integer... params) {
        return computeRouteInBackground();
    }

    /**
     * Prepares the map in background
     * 
     * @return the destination name, or null
     */
    private Object computeRouteInBackground() {
        // Stays null unless ROUTAGE finds both a destination and a start point; exceptions are
        // logged and also yield null.
        Object obj = null;
        try {
            ((OsmMap) owner.map).showItems(owner.getGuideDao().getMapItems());
            switch (owner.mapMode) {
                case STREETS:
                    if (owner.streetId != -1) {
                        ((OsmMap) owner.map).setRoutes(owner.getGuideDao().getStreet(owner.streetId, owner.getAppContext()));
                    }
                    break;
                case ROUTAGE:
                    Poi poi = owner.findRouteItem();
                    a_2 geoPoint = owner.getStartPoint();
                    // The end markers use the POI for owner.endPoiId together with the
                    // findRouteItem destination.
                    Poi endPoi = owner.getGuideDao().getPoi(owner.endPoiId);
                    if (poi != null && geoPoint != null) {
                        ((OsmMap) owner.map).showRouteEnds(endPoi, poi);
                        obj = poi.name;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e("PoiLocateTask", "Map preparation failed", e);
        }
        return obj;
    }

    @Override
    protected void onPostExecute(Object routeDestination) {
        try {
            // Nothing is touched once the owner is stopped.
            if (owner.isStopped()) {
                return;
            }
            switch (owner.mapMode) {
                case STREETS:
                    break;
                case ROUTAGE:
                    // A null name, for example when findRouteItem found no POI, leaves the banners
                    // hidden and computes no route.
                    if (routeDestination != null) {
                        owner.destinationText.setText(routeDestination.toString());
                        owner.bottomBannerLayout.setVisibility(View.VISIBLE);
                        owner.destinationInfoLayout.setVisibility(View.VISIBLE);
                        owner.cancelLoadTask();
                    }
                    break;
                default:
                    // Any mode other than STREETS and ROUTAGE clears route state through onReset.
                    owner.onReset();
                    break;
            }
        } catch (Exception e) {
            Log.e("PoiLocateTask", "Map update failed", e);
        }
        super.onPostExecute(routeDestination);
    }

}
