/*
 * Downloads a trip's POI database into the database directory. preDb chooses between the
 * poi_db_pre part list, whose entries are rewritten with buildDataUrl, and the plain poi_db list,
 * each with its own size field. run first clears the HAS_DEFAULT_FAVORITE_2 flag for this trip and
 * city. getOffset sets up the database for key and marks the trip and city as loaded. For a trip
 * with both info and photo, it also flags and loads the default favourites.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.PoiFilter;
import com.velbevik.storage.GuideConfigLoader;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

final class PoiDatabaseDownloadTask extends CtDownloadTask {
    final DownloadManadgerCTIntentService service;
    final String key;
    final PoiFilter trip;
    final int cityId;
    /**
     * When true, the task uses poi_db_pre, poi_db_pre_size and URL rewriting; when false, it uses
     * poi_db and poi_db_size.
     */
    final boolean preDb;
    final JSONObject json;
    final String name;

    PoiDatabaseDownloadTask(DownloadManadgerCTIntentService service, String title, String subtitle, String key, PoiFilter trip, int cityId, boolean preDb, JSONObject json, String name) {
        super(service, title, subtitle);
        this.service = service;
        this.key = key;
        this.trip = trip;
        this.cityId = cityId;
        this.preDb = preDb;
        this.json = json;
        this.name = name;
    }

    @Override
    public final int getOffset() {
        Context appContext = service.getApplicationContext();
        // stepIndex is set before setupDatabase receives this task.
        stepIndex = 1;
        if (MtripDataHandlerHelper.setupDatabase(key, appContext, this)) {
            // The loaded mark joins the tag name and the city id with an underscore, e.g. ABC_7.
            AppPreferences.markTripLoaded(appContext, trip.tagName + "_" + cityId);
            if (trip.hasInfo && trip.hasPhoto) {
                service.preferences.setSecureBoolean("HAS_DEFAULT_FAVORITE_" + trip.tagName.hashCode() + "-" + cityId, true);
                service.preferences.setSecureBoolean("IS_DOWNLOADING_DATA", true);
                AppUtils.notifyDataChanged();
                service.loadDefaultFavorites(trip.tagName, cityId);
            }
            return 0;
        }
        return -1;
    }

    @Override
    public final int getWeight() {
        return 3;
    }

    @Override
    public final void run() {
        try {
            Context appContext = service.getApplicationContext();
            // The key is HAS_DEFAULT_FAVORITE_2 followed by the hash, so hash 42 and city 7 give
            // HAS_DEFAULT_FAVORITE_242-7, a different key from the one getOffset sets.
            service.preferences.setSecureBoolean("HAS_DEFAULT_FAVORITE_2" + trip.tagName.hashCode() + "-" + cityId, false);
            JSONArray dbArray = preDb ? json.optJSONArray("poi_db_pre") : json.optJSONArray("poi_db");
            String[] networkItems = new String[dbArray.length()];
            for (int i = 0; i < dbArray.length(); i++) {
                networkItems[i] = preDb ? GuideConfigLoader.buildDataUrl(dbArray.getString(i), key, appContext) : dbArray.getString(i);
            }
            // The file name comes from getPoiDbName for the trip, and the target is <database
            // dir>/<that name>.
            String fileName = StoragePaths.getPoiDbName(trip.tagName, appContext);
            String path = StoragePaths.getInstance(appContext).getDatabaseDir();
            success = service.downloadFiles(preDb ? json.optInt("poi_db_pre_size") : json.optInt("poi_db_size"), path, fileName, path + "/" + fileName, key, name, networkItems, networkItems.length, this);
        } catch (Exception e) {
            success = false;
            AppUtils.logException(e, true);
        } finally {
            DownloadAnalytics.logDownloadResult("trip_db_" + trip.tagName, success, DownloadManadgerCTIntentService.running, service.getApplicationContext());
        }
    }
}
