/*
 * Downloads the map archive for a trip. run reads the mapv3 part list and mapv3_size from the JSON
 * and passes them to the service's downloadFiles, with the trip's user data path and the V3 data
 * name from StoragePaths. getOffset checks that the guide file now exists. If it does, it reports
 * data version MV3, marks the trip and city's default favourites as present, signals a data
 * change, loads them and returns 0; otherwise it returns -1. The result of run is logged to
 * DownloadAnalytics in finally.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.PoiFilter;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadAnalytics;
import com.velbevik.util.MtripUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class MapDownloadTask extends CtDownloadTask {
    final DownloadManadgerCTIntentService service;
    final JSONObject json;
    final PoiFilter trip;
    final String key;
    final String name;
    final int cityId;

    MapDownloadTask(DownloadManadgerCTIntentService service, String title, String subtitle, JSONObject json, PoiFilter trip, String key, String name, int cityId) {
        super(service, title, subtitle);
        this.service = service;
        this.json = json;
        this.trip = trip;
        this.key = key;
        this.name = name;
        this.cityId = cityId;
    }

    @Override
    public final int getWeight() {
        return 2;
    }

    @Override
    public final void run() {
        try {
            Context appContext = service.getApplicationContext();
            JSONArray mJsonArray = json.optJSONArray("mapv3");
            // A missing mapv3 key gives null here; the length call then throws into the catch and
            // the task fails.
            String[] networkItems = new String[mJsonArray.length()];
            for (int i = 0; i < mJsonArray.length(); i++) {
                networkItems[i] = mJsonArray.getString(i);
            }
            String path = StoragePaths.getInstance(appContext).getUserDataPath(trip.tagName);
            // The target is <user data path>/<V3 data name>; the directory and the name are also
            // passed separately.
            success = service.downloadFiles(json.optInt("mapv3_size"), path, StoragePaths.getInstance(appContext).getDataNameV3(), path + "/" + StoragePaths.getInstance(appContext).getDataNameV3(), key, name, networkItems, networkItems.length, this);
        } catch (Exception e) {
            success = false;
            AppUtils.logException(e, true);
        } finally {
            DownloadAnalytics.logDownloadResult("map_" + trip.tagName, success, DownloadManadgerCTIntentService.running, service.getApplicationContext());
        }
    }

    @Override
    public final int getOffset() {
        if (MtripUtils.hasGuideFile(service.getApplicationContext(), trip.tagName)) {
            service.notifyDataVersion("MV3");
            service.preferences.setSecureBoolean("HAS_DEFAULT_FAVORITE_" + trip.tagName.hashCode() + "-" + cityId, true);
            service.preferences.setSecureBoolean("IS_DOWNLOADING_DATA", true);
            AppUtils.notifyDataChanged();
            // Runs only after the guide file check, so the favourites are loaded only from a guide
            // that is in place.
            service.loadDefaultFavorites(trip.tagName, cityId);
            return 0;
        }
        return -1;
    }
}
