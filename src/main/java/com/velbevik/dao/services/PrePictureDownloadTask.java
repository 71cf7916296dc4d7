/*
 * Downloads a trip's pre-built picture archive when the guide for key is complete. When translate
 * is set, each picture_pre entry is rewritten with buildDataUrl. The list and picture_pre_size go
 * to downloadFiles under the trip's pictures directory. Unlike PictureDownloadTask, it has no
 * syncPicture fallback when the download fails. getOffset clears the trip state and reports data
 * version MV3, returning 0 or -1.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.PoiFilter;
import com.velbevik.storage.GuideConfigLoader;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadAnalytics;
import com.velbevik.util.MtripUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class PrePictureDownloadTask extends CtDownloadTask {
    final DownloadManadgerCTIntentService service;
    final String key;
    final JSONObject json;
    final boolean translate;
    final PoiFilter trip;
    final String name;

    PrePictureDownloadTask(DownloadManadgerCTIntentService service, String title, String subtitle, String key, JSONObject json, boolean translate, PoiFilter trip, String name) {
        super(service, title, subtitle);
        this.service = service;
        this.key = key;
        this.json = json;
        this.translate = translate;
        this.trip = trip;
        this.name = name;
    }

    @Override
    public final int getWeight() {
        return 2;
    }

    @Override
    public final void run() {
        try {
            Context appContext = service.getApplicationContext();
            // An incomplete guide counts as success and skips the download.
            if (!MtripUtils.isGuideComplete(appContext, key)) {
                success = true;
                return;
            }
            JSONArray pArr = json.optJSONArray("picture_pre");
            String[] pictures = new String[pArr.length()];
            for (int i = 0; i < pArr.length(); i++) {
                pictures[i] = translate ? GuideConfigLoader.buildDataUrl(pArr.getString(i), key, appContext) : pArr.getString(i);
            }
            String path = StoragePaths.getInstance(appContext).getUserPicturesDir(trip.tagName);
            // true selects the pre-picture data name; PictureDownloadTask passes false in the same
            // directory.
            success = service.downloadFiles(json.optInt("picture_pre_size"), path, StoragePaths.getDataName(appContext, true), path + "/" + StoragePaths.getDataName(appContext, true), key, name, pictures, pictures.length, this);
        } catch (Exception e) {
            success = false;
            AppUtils.logException(e, true);
        } finally {
            // Logged under picture_pre_, a key separate from the picture_ key of the regular
            // picture task.
            DownloadAnalytics.logDownloadResult("picture_pre_" + trip.tagName, success, DownloadManadgerCTIntentService.running, service.getApplicationContext());
        }
    }

    @Override
    public final int getOffset() {
        if (MtripDataHandlerHelper.clearTripState(trip.tagName, service.getApplicationContext())) {
            service.notifyDataVersion("MV3");
            return 0;
        }
        return -1;
    }
}
