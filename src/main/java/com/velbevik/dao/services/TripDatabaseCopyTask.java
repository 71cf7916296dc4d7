/*
 * Builds a trip's database from internal data instead of downloading. copyInternalTripDatabase
 * runs first, then setupDatabase, and success is the AND of both. Only when both succeed is the
 * trip and city marked as loaded, and, for trips with info and photo, are the default favourites
 * flagged and loaded. The result is logged under the same trip_db_ key that
 * PoiDatabaseDownloadTask uses.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.PoiFilter;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadAnalytics;

final class TripDatabaseCopyTask extends CtDownloadTask {
    final DownloadManadgerCTIntentService service;
    final PoiFilter trip;
    final int cityId;

    TripDatabaseCopyTask(DownloadManadgerCTIntentService service, String title, String subtitle, PoiFilter trip, int cityId) {
        super(service, title, subtitle);
        this.service = service;
        this.trip = trip;
        this.cityId = cityId;
    }

    @Override
    public final void run() {
        try {
            Context appContext = service.getApplicationContext();
            success = MtripDataHandlerHelper.copyInternalTripDatabase(trip.tagName, trip.isEnabled, appContext, this);
            // &= does not short-circuit, so setupDatabase runs even when the copy failed.
            success &= MtripDataHandlerHelper.setupDatabase(trip.tagName, appContext, this);
            if (success) {
                AppPreferences.markTripLoaded(appContext, trip.tagName + "_" + cityId);
                if (trip.hasInfo && trip.hasPhoto) {
                    service.preferences.setSecureBoolean("HAS_DEFAULT_FAVORITE_" + trip.tagName.hashCode() + "-" + cityId, true);
                    service.preferences.setSecureBoolean("IS_DOWNLOADING_DATA", true);
                    AppUtils.notifyDataChanged();
                    service.loadDefaultFavorites(trip.tagName, cityId);
                }
            }
        } catch (Exception e) {
            success = false;
            AppUtils.logException(e, true);
        } finally {
            DownloadAnalytics.logDownloadResult("trip_db_" + trip.tagName, success, DownloadManadgerCTIntentService.running, service.getApplicationContext());
        }
    }
}
