/*
 * Runs a content update for one trip in a fixed order. It opens an AttractionDao, clears the PDF
 * temp directory and migrates user POI cities. It then pushes pending pictures, corrections and
 * currency through one Synchronisation. Next it walks the region SKUs, uploading suggestions,
 * ratings and reviews, and, for a trip that is not enabled, downloads and applies the server's
 * update list. Progress goes out as {total, current} pairs whose total grows as work is found, and
 * the DAO is released in finally on every path.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PoiFilter;
import com.velbevik.storage.StoragePaths;
import com.velbevik.sync.Synchronisation;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class ContentUpdateTask extends CtDownloadTask {
    final DownloadManadgerCTIntentService service;
    final PoiFilter trip;
    /**
     * Running AND of each applied update's result. Any failed or throwing update leaves it false.
     * Within run it is only ever set to false or combined with &, so once false it stays false for
     * later SKUs and makes run return before committing.
     */
    boolean allOk = true;

    ContentUpdateTask(DownloadManadgerCTIntentService service, String title, String subtitle, PoiFilter trip) {
        super(service, title, subtitle);
        this.service = service;
        this.trip = trip;
    }

    @Override
    public final void run() {
        AttractionDao dao = null;
        try {
            success = true;
            dao = new AttractionDao(service.getApplicationContext(), trip.tagName, true);
            String downloadUpdate = service.getString(R.string.Updating_Content);
            // The fixed phase reports a total of 10 with current steps 0 to 6, before the per-SKU
            // total replaces it.
            publishPrimaryProgress(new int[]{10, 0}, downloadUpdate);
            // Reads the same key that is written at the end of a finished update; -1 when it was
            // never set. Because both checks below need ts > 1, the first run of a trip always
            // goes on to sync.
            long ts = service.preferences.getLong("KY_LAST_POP_UP_DISPLAY_" + trip.tagName, -1L);
            // skip the update when it was checked recently
            if (ts > 1L && AppUtils2.daysBetween(MtripUtils.getGuideTimestamp(dao), System.currentTimeMillis()) <= 10.0d) {
                // Returning here keeps success true from the start of run, so a skipped update
                // counts as a success.
                return;
            }
            // Second time check: a stamp from 4 days ago gives 4.0 < 10.0 and returns, while one
            // from 12 days ago goes on to sync.
            if (ts > 1L && AppUtils2.daysBetween(ts, System.currentTimeMillis()) < 10.0d) {
                return;
            }
            Synchronisation sync = new Synchronisation(service.getApplicationContext(), dao);
            sync.setRunning(true);
            publishPrimaryProgress(new int[]{10, 1}, downloadUpdate);
            AppUtils2.deleteRecursive(new File(StoragePaths.getInstance(service.getApplicationContext()).getPdfTempDir()));
            publishPrimaryProgress(new int[]{10, 2}, downloadUpdate);
            dao.migrateUserPoiCities();
            publishPrimaryProgress(new int[]{10, 3}, downloadUpdate);
            publishPrimaryProgress(new int[]{10, 4}, downloadUpdate);
            if (dao.hasSuggestedPictures()) {
                sync.uploadCorrectionPictures();
            }
            // Each optional push writes its result to success and then has it replaced with true,
            // so a failed picture, correction or currency upload does not fail the task.
            success = true;
            publishPrimaryProgress(new int[]{10, 5}, downloadUpdate);
            if (dao.hasSuggestPoiCorrections()) {
                success = sync.uploadCorrections();
            }
            success = true;
            publishPrimaryProgress(new int[]{10, 6}, downloadUpdate);
            success = sync.syncCurrency();
            success = true;
            ArrayList<String> regionSkus = dao.getRegionSkus();
            // Each SKU gets 5 progress slots on top of the 10 fixed ones: 3 SKUs give a total of
            // 25, announced with step 7 before the loop starts at 8.
            int totalProgress = regionSkus.size() * 5 + 10;
            publishPrimaryProgress(new int[]{totalProgress, 7}, downloadUpdate);
            int step = 8;
            for (String product : regionSkus) {
                // The service-wide cancel flag is checked once per SKU; inside the update loop the
                // running flag is checked instead.
                if (DownloadManadgerCTIntentService.isCancelled()) {
                    break;
                }
                publishPrimaryProgress(new int[]{totalProgress, step++}, downloadUpdate);
                if (dao.hasAttractionsForProduct(product)) {
                    success = sync.uploadPoiSuggestions(product);
                }
                success = true;
                publishPrimaryProgress(new int[]{totalProgress, step++}, downloadUpdate);
                if (dao.hasRatings(product)) {
                    success = sync.uploadRatings(product);
                }
                success = true;
                publishPrimaryProgress(new int[]{totalProgress, step++}, downloadUpdate);
                if (dao.hasReviews(product)) {
                    success = sync.uploadReviews(product);
                }
                success = true;
                // For an enabled trip the loop ends after the first SKU's uploads, without
                // downloading updates and without the full-progress publish at the bottom of the
                // loop.
                if (trip.isEnabled) {
                    success = true;
                    break;
                }
                new DebugLog("DownloadManadgerCTIntentService.downloadUpdate");
                try {
                    // The reply is the update list as text. A blank reply skips applying,
                    // committing, the SQL and the timestamp writes, leaving only the full-progress
                    // publish.
                    String updateResult = sync.downloadUpdate(trip.tagName);
                    if (!AppUtils.isBlankString(updateResult)) {
                        // Snapshot taken before any update is applied, compared afterwards to
                        // decide whether refreshBookingSync has to run.
                        int countFavs = dao.getBookingSyncState();
                        JSONArray jUpdates = new JSONObject(updateResult).getJSONArray("updates");
                        new StringBuilder("DownloadManadgerCTIntentService.getSyncWithBookingComValue.count: ")
                                .append(jUpdates.length());
                        // Each update gets its own progress step: with 3 SKUs and 4 updates the
                        // total grows from 25 to 29.
                        totalProgress += jUpdates.length();
                        publishPrimaryProgress(new int[]{totalProgress, step++}, downloadUpdate);
                        // When the running flag drops, updates not yet reached are neither applied
                        // nor counted in allOk.
                        for (int u = 0; u < jUpdates.length() && DownloadManadgerCTIntentService.running; u++) {
                            new DebugLog("DownloadManadgerCTIntentService.downloadUpdate");
                            try {
                                // Each entry carries the address to fetch under data and a
                                // timestamp, which applyJsonUpdate receives along with the parsed
                                // reply.
                                JSONObject jUpd = jUpdates.optJSONObject(u);
                                String jData = jUpd.optString("data");
                                Context appContext = service.getApplicationContext();
                                String response = AppUtils2.fetchString(jData, appContext);
                                boolean blank = AppUtils.isBlankString(response);
                                // The first fetch plus up to 3 retries, with a 5 s pause after
                                // each blank retry. That is at most 4 fetches and 15 s asleep.
                                // Retries stop when the connection is lost.
                                int tries = 0;
                                // retry a failed fetch a few times
                                while (blank && AppUtils.isNetworkAvailable(appContext) && tries < 3) {
                                    response = AppUtils2.fetchString(jData, appContext);
                                    blank = AppUtils.isBlankString(response);
                                    tries++;
                                    if (blank) {
                                        Thread.sleep(5000L);
                                    }
                                }
                                // A reply still blank after the retries fails this update without
                                // parsing; a reply that is not valid JSON throws into the catch
                                // below.
                                success = !blank && sync.applyJsonUpdate(new JSONObject(response), jUpd.optLong("timestamp"));
                                this.allOk = this.allOk & success;
                                publishPrimaryProgress(new int[]{totalProgress, step++}, downloadUpdate);
                            } catch (Exception e) {
                                AppUtils.logException(e, false);
                                success = false;
                                this.allOk = false;
                            }
                        }
                        try {
                            // Any failed update returns from run here, before the booking refresh,
                            // commitUpdates, the SQL and the timestamp writes, so the stored
                            // timestamps keep their old values.
                            if (!this.allOk) {
                                success = false;
                                return;
                            }
                            publishPrimaryProgress(new int[]{totalProgress, step++}, downloadUpdate);
                            if (countFavs != dao.getBookingSyncState()) {
                                dao.refreshBookingSync();
                            }
                            success = true;
                        } catch (Throwable e) {
                            AppUtils.logException(e, false);
                            success = false;
                        }
                        publishPrimaryProgress(new int[]{totalProgress, step++}, downloadUpdate);
                        // commitUpdates runs only when every update was applied; its result is
                        // then replaced with true after the SQL step.
                        success = sync.commitUpdates();
                        publishPrimaryProgress(new int[]{totalProgress, step++}, downloadUpdate);
                        // Sets each attraction's zpicture to the image file name of its picture
                        // with the lowest zposition; attractions without any picture row are left
                        // unchanged by the WHERE clause.
                        dao.execSQL("UPDATE zattraction SET zpicture =(SELECT zpicture.zimagefilename FROM zpicture WHERE   zattraction.z_pk=zpicture.zattraction  order by zpicture.zposition asc limit 1) WHERE zattraction.z_pk = (SELECT zpicture.zattraction FROM zpicture WHERE zattraction.z_pk=zpicture.zattraction order by zpicture.zposition asc)");
                        success = true;
                        // Both keys get the same time. The pop-up key is the ts read at the start,
                        // so after a finished update the next run returns early for 10 days.
                        long currentTimeMillis = System.currentTimeMillis();
                        AppPreferences prefs = AppPreferences.getInstance(service.getApplicationContext());
                        prefs.putLong("KY_LAST_UPDATE_DATE_" + trip.tagName, currentTimeMillis);
                        prefs.putLong("KY_LAST_POP_UP_DISPLAY_" + trip.tagName, currentTimeMillis);
                    }
                } catch (Exception e) {
                    // Errors here are logged and reported as a failure.
                    AppUtils.logException(e, false);
                    success = false;
                }
                // Fills the progress bar at the end of each SKU that reached the update step.
                publishPrimaryProgress(new int[]{totalProgress, totalProgress}, downloadUpdate);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, true);
            success = false;
        } finally {
            // dao is still null only when the AttractionDao constructor threw.
            if (dao != null) {
                dao.release();
            }
        }
    }
}
