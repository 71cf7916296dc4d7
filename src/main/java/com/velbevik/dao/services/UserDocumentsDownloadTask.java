/*
 * Downloads the documents listed in the main voyage's wiki configuration file into the graphics
 * data directory. The file is a JSON array. Each entry with a url is saved as doc_<id>, and the
 * download is skipped when that file already exists. A run that finishes clears the user document
 * flag for the voyage whether or not the file existed; an error leaves the flag as it was and
 * fails the task.
 */
package com.velbevik.dao.services;

import com.velbevik.model.PoiFilter;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DownloadAnalytics;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class UserDocumentsDownloadTask extends CtDownloadTask {
    final DownloadManadgerCTIntentService service;
    final PoiFilter trip;

    UserDocumentsDownloadTask(
            DownloadManadgerCTIntentService service,
            String title,
            String subtitle,
            PoiFilter trip) {
        super(service, title, subtitle);
        this.service = service;
        this.trip = trip;
    }

    @Override
    public final void run() {
        try {
            int docId = service.getSettings().getMainVoyageId();
            String cfgPath = StoragePaths.getInstance(service.getApplicationContext()).getWikiConfFile(docId);
            File cfg = new File(cfgPath);
            // Without a configuration file there is nothing to download, so the flag is cleared
            // and the task succeeds.
            if (!cfg.exists()) {
                AppPreferences.setUserDocFlag(service.session.context, docId, false);
                success = true;
                return;
            }
            // The whole file is read as UTF-8; a malformed array throws and fails the task before
            // the flag is cleared.
            JSONArray definition = new JSONArray(AppUtils2.readStream(new FileInputStream(cfg), "UTF-8", true));
            for (int i = 0; i < definition.length(); i++) {
                JSONObject object = definition.getJSONObject(i);
                if (object.has("url")) {
                    // optInt gives 0 for a missing id, so such entries share doc_0, and later ones
                    // are skipped once that file exists.
                    String name = "doc_" + object.optInt("id");
                    String url = object.optString("url");
                    String path = StoragePaths.getInstance(service.session.context).getGraphicsDataDir() + "/" + name;
                    // name always starts with doc_, so it is never blank; the url check skips
                    // entries whose url is empty.
                    if (!new File(path).exists() && !AppUtils.isBlankString(name) && !AppUtils.isBlankString(url)) {
                        AppUtils2.downloadFile(url, path, service.getApplicationContext());
                    }
                }
            }
            AppPreferences.setUserDocFlag(service.session.context, docId, false);
            success = true;
        } catch (Exception e) {
            success = false;
            AppUtils.logException(e, true);
        } finally {
            DownloadAnalytics.logDownloadResult("Document_" + trip.tagName, success, DownloadManadgerCTIntentService.running, service.getApplicationContext());
        }
    }
}
