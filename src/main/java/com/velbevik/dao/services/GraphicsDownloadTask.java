/*
 * Downloads a trip's graphics archive. run builds the part addresses from the graphics array,
 * passing each through GuideConfigLoader.buildDataUrl when translate is set, and hands them with
 * graphics_size to the service's downloadFiles, passing itself as the last argument. getOffset is
 * the follow-up step: when wiki graphics are present, it sets the KY_DO_NOT_CHECK_WIKI_n2 flag,
 * runs replaceInFiles for three image extensions in the graphics directory, and copies the trip's
 * header image to a file named after key. It returns 0 when that copy was made and -1 otherwise.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.PoiFilter;
import com.velbevik.storage.GuideConfigLoader;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DownloadAnalytics;
import com.velbevik.util.MtripUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class GraphicsDownloadTask extends CtDownloadTask {
    final DownloadManadgerCTIntentService service;
    final JSONObject json;
    /**
     * When true, each graphics entry is rewritten with buildDataUrl using key before the download.
     */
    final boolean translate;
    final String key;
    final PoiFilter trip;
    final String name;

    GraphicsDownloadTask(
            DownloadManadgerCTIntentService service,
            String title,
            String subtitle,
            JSONObject json,
            boolean translate, String key,
            PoiFilter trip,
            String name) {
        super(service, title, subtitle);
        this.service = service;
        this.json = json;
        this.translate = translate;
        this.key = key;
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
            Context appContext = this.service.getApplicationContext();
            JSONArray graphics = this.json.optJSONArray("graphics");
            // optJSONArray returns null for a missing graphics key; the length call then throws
            // into the catch and the task fails.
            String[] graphicsFiles = new String[graphics.length()];
            for (int i = 0; i < graphics.length(); i++) {
                String imgFile = graphics.getString(i);
                if (this.translate) {
                    imgFile = GuideConfigLoader.buildDataUrl(imgFile, this.key, appContext);
                }
                graphicsFiles[i] = imgFile;
            }
            // getOffset later works in this same directory, <user graphics dir>/graphics.
            String path = StoragePaths.getInstance(appContext).getUserGraphicsDir(this.trip.tagName) + "/" + "graphics";
            success = this.service.downloadFiles(this.json.optInt("graphics_size"), path, "graphics_web", path + "/gr_web", this.key, this.name, graphicsFiles, graphicsFiles.length, this);
        } catch (Exception e) {
            success = false;
            AppUtils.logException(e, true);
        } finally {
            DownloadAnalytics.logDownloadResult("graphic_" + this.trip.tagName, success, DownloadManadgerCTIntentService.running, this.service.getApplicationContext());
        }
    }

    @Override
    public final int getOffset() {
        Context appContext = this.service.getApplicationContext();
        // Without wiki graphics the step returns -1 before any flag, replacement or copy is made.
        if (!MtripUtils.hasWikiGraphics(appContext, this.trip.tagName)) {
            return -1;
        }
        AppPreferences.getInstance(appContext).setSecureBoolean("KY_DO_NOT_CHECK_WIKI_n2" + this.trip.tagName, true);
        String path = StoragePaths.getInstance(appContext).getUserGraphicsDir(this.trip.tagName) + "/" + "graphics";
        // Each of .jpg, .png and .gif is replaced with an empty string by replaceInFiles in the
        // graphics directory.
        AppUtils2.replaceInFiles(path, ".jpg", "");
        AppUtils2.replaceInFiles(path, ".png", "");
        AppUtils2.replaceInFiles(path, ".gif", "");
        try {
            boolean is2x = this.service.preferences.isHighDensity();
            // The header is looked for first under the lower-cased tag name in the graphics
            // directory, e.g. ABC gives abc_header_img@2x, and otherwise under the tag name as
            // given in the user graphics directory.
            File defImage = new File(path + "/" + this.trip.tagName.toLowerCase(Locale.getDefault()) + "_header_img" + (is2x ? "@2x" : ""));
            String androidName = this.trip.tagName + "_header_img" + (this.service.preferences.isHighDensity() ? "@2x" : "");
            if (!defImage.exists()) {
                defImage = new File(StoragePaths.getInstance(appContext).getUserGraphicsDir(this.trip.tagName) + "/" + androidName);
            }
            // The copy is named from the lower-cased key with the same density suffix. When
            // neither header file exists, FileInputStream throws FileNotFoundException, which
            // returns -1.
            AppUtils2.writeStreamToFile(new FileInputStream(defImage), StoragePaths.getInstance(appContext).getUserGraphicsDir(this.trip.tagName) + "/" + this.key.toLowerCase(Locale.getDefault()) + "_header_img" + (is2x ? "@2x" : ""), true);
            return 0;
        } catch (FileNotFoundException e) {
            AppUtils.logException(e, true);
            return -1;
        }
    }
}
