/*
 * Fetches weather for one trip through a dao opened on the trip's tag and releases the dao
 * afterwards. It then logs the result under "weather_" plus the tag.
 */
package com.velbevik.dao.services;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PoiFilter;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadAnalytics;
import com.velbevik.view.fragment.WeatherFragment;

/**
 * Fetches weather for the trip. Success is set to true up front and never cleared, so the logged
 * result is always true.
 */
final class WeatherDownloadTask extends CtDownloadTask {
    final DownloadManadgerCTIntentService service;
    final PoiFilter trip;

    WeatherDownloadTask(DownloadManadgerCTIntentService service, String title, String subtitle, PoiFilter trip) {
        super(service, title, subtitle);
        this.service = service;
        this.trip = trip;
    }

    @Override
    public final void run() {
        success = true;
        AttractionDao dao = null;
        try {
            try {
                dao = new AttractionDao(service.getApplicationContext(), trip.tagName, true);
                WeatherFragment.fetchWeather(null, dao, trip.tagName, service.getApplicationContext());
            } catch (Exception e) {
                // Errors from opening the dao or fetching the weather are logged and swallowed
                // here.
                AppUtils.logException(e, true);
            } finally {
                // Releases the dao even when fetchWeather throws.
                if (dao != null) {
                    dao.release();
                }
            }
        } catch (Exception e) {
            // Catches whatever escapes the inner block, such as an exception from dao.release() or
            // from logging in the inner catch.
            AppUtils.logException(e, true);
        } finally {
            // Runs after both blocks, so the weather result is logged even when the fetch or the
            // release failed.
            DownloadAnalytics.logDownloadResult("weather_" + trip.tagName, success, DownloadManadgerCTIntentService.running, service.getApplicationContext());
        }
    }
}
