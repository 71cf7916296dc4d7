/*
 * Runs one trip's picture sync on the download service. The task passes itself to the sync helper
 * and keeps the helper's boolean result in success.
 */
package com.velbevik.dao.services;

import com.velbevik.model.PoiFilter;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadAnalytics;

/**
 * Only syncs trip pictures. It logs under "picture_sync_", apart from the "picture_" tag of the
 * archive task.
 */
final class PictureSyncTask extends CtDownloadTask {
    final DownloadManadgerCTIntentService service;
    final PoiFilter trip;

    PictureSyncTask(DownloadManadgerCTIntentService service, String title, String subtitle, PoiFilter trip) {
        super(service, title, subtitle);
        this.service = service;
        this.trip = trip;
    }

    @Override
    public final void run() {
        try {
            success = MtripDataHandlerHelper.syncPicture(trip.tagName, service.getApplicationContext(), this);
        } catch (Exception e) {
            // Any exception counts as a failed sync and is logged before the finally block records
            // the result.
            success = false;
            AppUtils.logException(e, true);
        } finally {
            // Runs on every path, so a failed or thrown sync is still logged, along with the
            // service's running flag.
            DownloadAnalytics.logDownloadResult("picture_sync_" + trip.tagName, success, DownloadManadgerCTIntentService.running, service.getApplicationContext());
        }
    }
}
