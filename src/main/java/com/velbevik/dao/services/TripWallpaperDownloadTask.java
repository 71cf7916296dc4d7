/*
 * Downloads the trip's header image, @2x on high-density screens, from the address
 * GuideConfigLoader gives for the graphics category, into the trip's user graphics directory. It
 * does not check for an existing file, and any error fails the task.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.PoiFilter;
import com.velbevik.storage.GuideConfigLoader;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DownloadAnalytics;

final class TripWallpaperDownloadTask extends CtDownloadTask {
    final DownloadManadgerCTIntentService service;
    final PoiFilter trip;

    TripWallpaperDownloadTask(DownloadManadgerCTIntentService service, String title, String subtitle, PoiFilter trip) {
        super(service, title, subtitle);
        this.service = service;
        this.trip = trip;
    }

    @Override
    public final void run() {
        try {
            Context appContext = service.getApplicationContext();
            // Example: tag ABC on a high-density screen asks for ABC_header_img@2x; the name has
            // no dot, so the saved file keeps that exact name.
            String imageUrl = GuideConfigLoader.getImageUrl(trip.tagName + "_header_img" + (service.preferences.isHighDensity() ? "@2x" : ""), "graphics", appContext);
            String androidName = trip.tagName + "_header_img" + (service.preferences.isHighDensity() ? "@2x" : "");
            // target file name without extension
            AppUtils2.downloadFile(imageUrl, StoragePaths.getInstance(appContext).getUserGraphicsDir(trip.tagName) + "/"
                    + (androidName != null && androidName.lastIndexOf(".") > 0 ? androidName.substring(0, androidName.lastIndexOf(".")) : androidName),
                    service.getApplicationContext());
            System.gc();
            success = true;
        } catch (Exception e) {
            success = false;
            AppUtils.logException(e, true);
        } finally {
            // Logged in finally, so the result is recorded on both the success and the failure
            // path.
            DownloadAnalytics.logDownloadResult("Wallpaper_" + trip.tagName, success, DownloadManadgerCTIntentService.running, service.getApplicationContext());
        }
    }
}
