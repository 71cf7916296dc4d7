/*
 * Loads the route instructions for the request id passed in its bundle under KY_DATA, reading them
 * through the owner's poiDao on a background thread. MapNavigationFragment.onLoadFinished receives
 * the resulting list.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.velbevik.storage.RouteInstruction;

import java.util.ArrayList;

/**
* Loads the route data related to the current route
*/
final class RouteDataLoader extends AsyncTaskLoader<ArrayList<RouteInstruction>> {
    final MapNavigationFragment owner;

    private final Bundle arguments;

    RouteDataLoader(MapNavigationFragment mapNavigationFragment, Context context, Bundle arguments) {
        super(context);
        owner = mapNavigationFragment;
        this.arguments = arguments;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // forceLoad is needed because no earlier result is cached, so each start reloads from the
        // DAO.
        forceLoad();
    }

    @Override
    public ArrayList<RouteInstruction> loadInBackground() {
        return loadPois();
    }

    /**
     * Load route instructions from dao based on a string ID retrieved from bundle
     * 
     * @return the route instructions
     */
    private ArrayList<RouteInstruction> loadPois() {
        // Returns null when the bundle is missing or the DAO throws, which makes onLoadFinished
        // clear the banners.
        ArrayList<RouteInstruction> directions = null;
        try {
            if (arguments != null) {
                String listOfIdsString = arguments.getString("KY_DATA");
                directions = owner.poiDao.getInstructions(listOfIdsString);
            }
        } catch (Exception e) {
            Log.e("RouteDataLoader", "Could not load route instructions", e);
        }
        return directions;
    }
}
