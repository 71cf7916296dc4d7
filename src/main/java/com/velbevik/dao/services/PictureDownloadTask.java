/*
 * Downloads a trip's picture archive when the guide for key is complete; an incomplete guide
 * counts as nothing to do and as success. When the archive download fails or throws, finally falls
 * back to MtripDataHandlerHelper.syncPicture and uses its result instead. The result is logged to
 * DownloadAnalytics once on each path. getOffset clears the trip state and reports data version
 * MV3, returning 0 or -1.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.PoiFilter;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadAnalytics;
import com.velbevik.util.MtripUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class PictureDownloadTask extends CtDownloadTask {
    final DownloadManadgerCTIntentService service;
    final String key;
    final JSONObject json;
    final PoiFilter trip;
    final String name;

    PictureDownloadTask(DownloadManadgerCTIntentService service, String title, String subtitle,
                                       String key, JSONObject json, PoiFilter trip, String name) {
        super(service, title, subtitle);
        this.service = service;
        this.key = key;
        this.json = json;
        this.trip = trip;
        this.name = name;
    }

    @Override
    public final int getWeight() {
        return 3;
    }

    @Override
    public final void run() {
        try {
            Context appContext = service.getApplicationContext();
            // Returning early with success true also skips the syncPicture fallback in finally.
            if (!MtripUtils.isGuideComplete(appContext, key)) {
                success = true;
                return;
            }
            JSONArray pArray = json.optJSONArray("picture");
            String[] pictures = new String[pArray.length()];
            for (int i = 0; i < pArray.length(); i++) {
                pictures[i] = pArray.getString(i);
            }
            String path = StoragePaths.getInstance(appContext).getUserPicturesDir(trip.tagName);
            // false selects the regular picture data name; PrePictureDownloadTask passes true for
            // the same directory.
            success = service.downloadFiles(json.optInt("picture_size"), path, StoragePaths.getDataName(appContext, false), path + "/" + StoragePaths.getDataName(appContext, false), key, name, pictures, pictures.length, this);
        } catch (Exception e) {
            success = false;
            AppUtils.logException(e, true);
        } finally {
            // fall back to picture sync when the archive download did not succeed
            if (!success) {
                try {
                    // The fallback receives this task as its last argument, and its exceptions are
                    // caught here so they don't leave the finally block.
                    success = MtripDataHandlerHelper.syncPicture(trip.tagName, service.getApplicationContext(), this);
                } catch (Exception e) {
                    success = false;
                    AppUtils.logException(e, true);
                } finally {
                    DownloadAnalytics.logDownloadResult("picture_" + trip.tagName, success, DownloadManadgerCTIntentService.running, service.getApplicationContext());
                }
            } else {
                DownloadAnalytics.logDownloadResult("picture_" + trip.tagName, success, DownloadManadgerCTIntentService.running, service.getApplicationContext());
            }
        }
    }

    @Override
    public final int getOffset() {
        // Returns 0 only when clearTripState reports success, after passing MV3 to
        // notifyDataVersion.
        if (MtripDataHandlerHelper.clearTripState(trip.tagName, service.getApplicationContext())) {
            service.notifyDataVersion("MV3");
            return 0;
        }
        return -1;
    }
}
