/*
 * Downloads the default favourites through the service's static call. When the trip has info and
 * the download succeeded, it marks them present for this trip and city, raises the downloading
 * flag, signals a data change and loads them into the service.
 */
package com.velbevik.dao.services;

import com.velbevik.model.PoiFilter;
import com.velbevik.util.AppUtils;

final class DefaultFavoritesDownloadTask extends CtDownloadTask {
    final DownloadManadgerCTIntentService service;
    final PoiFilter trip;
    final int cityId;

    DefaultFavoritesDownloadTask(DownloadManadgerCTIntentService service, String title, String subtitle, PoiFilter trip, int cityId) {
        super(service, title, subtitle);
        this.service = service;
        this.trip = trip;
        this.cityId = cityId;
    }

    @Override
    public final void run() {
        try {
            success = DownloadManadgerCTIntentService.downloadDefaultFavorites();
            if (trip.hasInfo && success) {
                // The key joins the tag name's hashCode and the city id, e.g. hash 42 and city 7
                // give HAS_DEFAULT_FAVORITE_42-7, the same key the map and database tasks write.
                service.preferences.setSecureBoolean("HAS_DEFAULT_FAVORITE_" + trip.tagName.hashCode() + "-" + cityId, true);
                service.preferences.setSecureBoolean("IS_DOWNLOADING_DATA", true);
                AppUtils.notifyDataChanged();
                service.loadDefaultFavorites(trip.tagName, cityId);
            }
        } catch (Exception e) {
            success = false;
            AppUtils.logException(e, true);
        }
    }
}
