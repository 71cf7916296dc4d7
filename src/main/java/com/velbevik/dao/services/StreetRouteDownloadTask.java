/*
 * Downloads the street routing database for a trip's main city. run opens a DAO for the trip and
 * succeeds without downloading when the route street files are already in place. Otherwise it
 * reads the main city product SKU, releases the DAO, and downloads the route_street parts into the
 * route directory named after that SKU. getOffset checks for the street files under the same SKU,
 * which run keeps in streetName.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PoiFilter;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadAnalytics;
import com.velbevik.util.MtripUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class StreetRouteDownloadTask extends CtDownloadTask {
    /**
     * Set by run only after the DAO lookup; getOffset reads it, so it is still null when run ended
     * before that point.
     */
    String streetName;
    final DownloadManadgerCTIntentService service;
    final PoiFilter trip;
    final JSONObject json;
    final String key;
    final String name;

    StreetRouteDownloadTask(DownloadManadgerCTIntentService service, String title, String subtitle, PoiFilter trip, JSONObject json, String key, String name) {
        super(service, title, subtitle);
        this.service = service;
        this.trip = trip;
        this.json = json;
        this.key = key;
        this.name = name;
    }

    @Override
    public final int getWeight() {
        return 2;
    }

    @Override
    public final void run() {
        try {
            AttractionDao dao = null;
            String mainCityProduct;
            try {
                dao = new AttractionDao(service.getApplicationContext(), trip.tagName, false);
                // Present route files end the task successfully, and the finally below still
                // releases the DAO.
                if (MtripUtils.checkRouteStreetFiles(service.getApplicationContext(), dao)) {
                    success = true;
                    return;
                }
                mainCityProduct = dao.getMainCityProductSku();
            } catch (Exception e) {
                success = false;
                AppUtils.logException(e, true);
                // The return inside the catch also runs the finally, so the DAO is released on
                // this path too.
                return;
            } finally {
                if (dao != null) {
                    dao.release();
                }
            }
            // Without a main city product there is no route directory to target, so the task fails
            // without downloading.
            if (mainCityProduct == null) {
                success = false;
                return;
            }
            streetName = mainCityProduct;
            Context appContext = service.getApplicationContext();
            JSONArray mJsonArray = json.optJSONArray("route_street");
            String[] networkItems = new String[mJsonArray.length()];
            for (int i = 0; i < mJsonArray.length(); i++) {
                networkItems[i] = mJsonArray.getString(i);
            }
            String path = StoragePaths.getInstance(appContext).getRouteFile(streetName);
            // The route_db and r_db names are the same ones the metro task passes; the directory
            // from getRouteFile for the SKU sets the location.
            success = service.downloadFiles(json.optInt("route_street_size"), path, "route_db", path + "/r_db", key, name, networkItems, networkItems.length, this);
        } catch (Exception e) {
            success = false;
            AppUtils.logException(e, true);
        } finally {
            DownloadAnalytics.logDownloadResult("street_" + trip.tagName, success, DownloadManadgerCTIntentService.running, service.getApplicationContext());
        }
    }

    @Override
    public final int getOffset() {
        // Returns 0 when the street files for the stored SKU are present and -1 otherwise.
        return MtripUtils.hasStreetFiles(service.getApplicationContext(), streetName) ? 0 : -1;
    }
}
