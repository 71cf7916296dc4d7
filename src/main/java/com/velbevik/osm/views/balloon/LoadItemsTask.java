/*
 * Loads map items off the UI thread: loadItems reads the data source into the map's item cache. If
 * loading succeeds and the map is still running, onPostExecute moves the selected and user items
 * to the end of the overlay list and refreshes the overlay view. Any exception during loading is
 * logged and reported as false, which skips the UI step.
 */
package com.velbevik.osm.views.balloon;

import android.database.Cursor;
import android.os.AsyncTask;

import com.velbevik.util.AppUtils;

import org.mapsforge.android.maps.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class LoadItemsTask extends AsyncTask {

    final MapIntentFactory map;

    LoadItemsTask(MapIntentFactory map) {
        super();
        this.map = map;
    }

    protected final Object doInBackground(Object ... params) {
        return loadItems();
    }

    protected final void onPreExecute() {
    }

    protected final void onPostExecute(Object result) {
        if(((Boolean)result).booleanValue()){
            if(!isCancelled() && !map.isStopped()) {
                List items = map.itemOverlay.getItems();
                if(map.selectedItem != null) {
                    // Removing before adding keeps a single copy and leaves it last in the list.
                    items.remove(map.selectedItem);
                    items.add(map.selectedItem);
                }
                if(map.userItem != null) {
                    items.remove(map.userItem);
                    items.add(map.userItem);
                }
                map.getOverlayView().refresh();
            }
        }
    }

    private Boolean loadItems() {
        boolean result = false;
        try  {
            List items = Collections.synchronizedList(new ArrayList<>());
            Cursor cursor = null;
            try {
                cursor = map.dataSource.openCursor();
                b_2 mapPosition = map.getMapPosition();
                // With getMaxZoomLevel 18, b() values up to 16 take the trip-id branch and higher
                // ones the plain load.
                boolean isDistanceSearch = mapPosition.b() <= (map.getMaxZoomLevel() - 2);
                if(isDistanceSearch) {
                    ArrayList<Integer> tripIds = new ArrayList<>();
                    // Gathers the ZIDMTRIP value of every cursor row and stops early once the map
                    // stops; a null cursor leaves the list empty.
                    while (cursor != null && cursor.moveToNext() && !map.isStopped()) {
                        int idx = cursor.getColumnIndex("ZIDMTRIP");
                        int tripId = cursor.getInt(idx);
                        tripIds.add(tripId);
                    }
                    map.dataSource.loadPois(mapPosition.a(), items, map, tripIds);
                } else {
                    map.dataSource.loadPois(mapPosition.a(), items, map);
                }
                map.itemCache.update(items);
                result = true;
            } catch (Exception e) {
                AppUtils.logException(e, false);
            } finally {
                // The cursor is closed on success and failure alike.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return result;
    }
}
