/*
 * Downloads a city's header image into the trip's user graphics directory. The source is the first
 * guide_pictures entry in the JSON stored under the ghost_city_<id> preference. The download is
 * skipped when the target file already exists. Errors while reading or downloading are only logged
 * and still leave success true; only the outer catch sets it false. The result is logged to
 * DownloadAnalytics under a key built from the tag name and the city id.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.PoiFilter;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DownloadAnalytics;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

final class GhostCityWallpaperDownloadTask extends CtDownloadTask {
    final DownloadManadgerCTIntentService service;
    final int cityId;
    final PoiFilter trip;

    GhostCityWallpaperDownloadTask(DownloadManadgerCTIntentService service, String title, String subtitle, int cityId, PoiFilter trip) {
        super(service, title, subtitle);
        this.service = service;
        this.cityId = cityId;
        this.trip = trip;
    }

    @Override
    public final void run() {
        try {
            Context appContext = service.getApplicationContext();
            try {
                // A missing or malformed preference value throws into the inner catch, so the task
                // still reports success.
                JSONObject json = new JSONObject(AppPreferences.getInstance(appContext).getPref("ghost_city_" + cityId));
                if (json.has("guide_pictures")) {
                    JSONArray arr = json.optJSONArray("guide_pictures");
                    if (arr.length() > 0) {
                        // High-density screens use the @2x name, e.g. ghost_city_12_header_img@2x
                        // for city 12.
                        String androidName = "ghost_city_" + cityId + "_header_img" + (service.preferences.isHighDensity() ? "@2x" : "");
                        // target file name without extension
                        String fileName = androidName != null && androidName.lastIndexOf(".") > 0
                                ? androidName.substring(0, androidName.lastIndexOf(".")) : androidName;
                        // A name like ghost_city_12_header_img@2x has no dot, so fileName equals
                        // androidName, and a stored image is not downloaded again.
                        if (!new File(StoragePaths.getInstance(appContext).getUserGraphicsDir(trip.tagName) + "/" + fileName).exists()) {
                            AppUtils2.downloadFile(arr.optJSONObject(0).optString("image_path"), StoragePaths.getInstance(appContext).getUserGraphicsDir(trip.tagName) + "/" + fileName, service.getApplicationContext());
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
            System.gc();
            success = true;
        } catch (Exception e) {
            success = false;
            AppUtils.logException(e, true);
        } finally {
            // Logged in finally so every path records its result together with the service's
            // running flag.
            DownloadAnalytics.logDownloadResult("Wallpaper_" + trip.tagName + "_" + cityId, success, DownloadManadgerCTIntentService.running, service.getApplicationContext());
        }
    }
}
