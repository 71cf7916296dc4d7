/*
 * Downloads a trip's wiki archive into the user wiki directory, using the wiki part list and
 * wiki_size. The data name comes from getWikiSuffix, chosen by the trip's isEnabled value. A JSON
 * without a wiki list counts as success and sets the trip's KY_DO_NOT_CHECK_WIKI_n flag. getOffset
 * checks that the wiki is available, marks the guide file and reports data version MV4, returning
 * 0, or -1 when the wiki is missing.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.PoiFilter;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadAnalytics;
import com.velbevik.util.MtripUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class WikiDownloadTask extends CtDownloadTask {
    final DownloadManadgerCTIntentService service;
    final JSONObject json;
    final PoiFilter trip;
    /**
     * Passed to downloadFiles in the position where the other tasks pass their key.
     */
    final String lang;
    final String name;

    WikiDownloadTask(
            DownloadManadgerCTIntentService service,
            String title,
            String subtitle, JSONObject json,
            PoiFilter trip,
            String lang, String name) {
        super(service, title, subtitle);
        this.service = service;
        this.json = json;
        this.trip = trip;
        this.lang = lang;
        this.name = name;
    }

    @Override
    public final int getWeight() {
        return 2;
    }

    @Override
    public final void run() {
        try {
            Context appContext = this.service.getApplicationContext();
            JSONArray wikiArray = this.json.optJSONArray("wiki");
            // With no wiki list, the task ends successfully and sets the KY_DO_NOT_CHECK_WIKI_n
            // flag; GraphicsDownloadTask sets the n2 variant of this key.
            if (wikiArray == null) {
                success = true;
                AppPreferences.getInstance(appContext).setSecureBoolean("KY_DO_NOT_CHECK_WIKI_n" + this.trip.tagName, true);
                return;
            }
            String[] wikiImages = new String[wikiArray.length()];
            for (int i = 0; i < wikiArray.length(); i++) {
                wikiImages[i] = wikiArray.getString(i);
            }
            String path = StoragePaths.getInstance(appContext).getUserWikiDir(this.trip.tagName);
            // The same getWikiSuffix value is used both as the data name and as the file under the
            // wiki directory.
            success = this.service.downloadFiles(this.json.optInt("wiki_size"), path, StoragePaths.getWikiSuffix(this.trip.isEnabled), path + "/" + StoragePaths.getWikiSuffix(this.trip.isEnabled), this.lang, this.name, wikiImages, wikiImages.length, this);
        } catch (Exception e) {
            success = false;
            AppUtils.logException(e, true);
        } finally {
            DownloadAnalytics.logDownloadResult("wiki_" + this.trip.tagName, success, DownloadManadgerCTIntentService.running, this.service.getApplicationContext());
        }
    }

    @Override
    public final int getOffset() {
        Context appContext = this.service.getApplicationContext();
        // Returns -1 without marking the guide file or reporting a version when the wiki is not
        // available.
        if (!MtripUtils.isWikiAvailable(appContext, true, this.trip.tagName)) {
            return -1;
        }
        MtripUtils.markGuideFile(appContext, this.trip.tagName);
        this.service.notifyDataVersion("MV4");
        return 0;
    }
}
