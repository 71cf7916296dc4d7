/*
 * First task started by startVoyage. In the background it marks two flags for the trip and asks
 * MtripDataHandlerHelper for a PoiFilter. On the main thread, that filter decides whether the trip
 * is synced, whether VoyageImportTask starts, or both.
 */
package com.velbevik.storage;

import android.os.AsyncTask;

import com.velbevik.model.PoiFilter;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

final class FavoriteCheckTask extends AsyncTask<Void, Void, PoiFilter> {

    final AbstractMtripActivity activity;
    final int mapLayoutId;
    final int favoriteId;
    final String tripKey;
    final int voyageId;
    final AppPreferences settings;

    FavoriteCheckTask(AbstractMtripActivity activity, AppPreferences settings, String trip, int voyageId) {
        this.activity = activity;
        this.settings = settings;
        // Both values are fixed here: the map layout id handed to VoyageImportTask, and favoriteId
        // -1, which ends every flag key.
        this.mapLayoutId = R.id.mapRL;
        this.favoriteId = -1;
        this.tripKey = trip;
        this.voyageId = voyageId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected PoiFilter doInBackground(Void... params) {
        PoiFilter preparedPoiFilter = null;
        try {
            // Keys join the trip key's hash and favoriteId; trip "abc" (hashCode 96354) gives
            // HAS_DEFAULT_FAVORITE_96354--1.
            settings.markFlag("HAS_DEFAULT_FAVORITE_2" + tripKey.hashCode()+"-"+ favoriteId);
            settings.markFlag("HAS_DEFAULT_FAVORITE_" + tripKey.hashCode()+"-"+ favoriteId);
            preparedPoiFilter =
                    MtripDataHandlerHelper.getFileCheckingStatus(activity.getApplicationContext(), tripKey, false, favoriteId);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            // A null result makes onPostExecute do nothing.
            return null;
        }

        return preparedPoiFilter;
    }

    @Override
    protected void onPostExecute(PoiFilter preparedPoiFilter) {
        super.onPostExecute(preparedPoiFilter);
        try {
            if (null == activity || activity.isFinishing())
                return;

            // A complete filter, or one that matches all, is marked as having a default favorite
            // under its own tagName hash. It is synced only when it does not match all.
            if (null != preparedPoiFilter && (preparedPoiFilter.matchesAll() || !preparedPoiFilter.isIncomplete())) {
                settings.setSecureBoolean(
                        "HAS_DEFAULT_FAVORITE_" + preparedPoiFilter.tagName.hashCode() + "-" + favoriteId, true);
                if (!preparedPoiFilter.matchesAll()) {
                    MtripDataHandlerHelper.syncTrip(activity, preparedPoiFilter.tagName, false, favoriteId);
                }

                // The import starts only while HAS_DOWNLOADING_MSG is unset for the tag.
                // favoriteId (-1) is passed in the import's voyage id position.
                if (!settings.isSecureFlag("HAS_DOWNLOADING_MSG" + preparedPoiFilter.tagName)) {
                    new VoyageImportTask(activity, mapLayoutId, preparedPoiFilter.tagName,
                            favoriteId).execute();
                } else {
                    settings.markFlag("HAS_DOWNLOADING_MSG" + preparedPoiFilter.tagName);
                }
            } else if (preparedPoiFilter != null) {
                // An incomplete filter that does not match all is only synced, with no import.
                MtripDataHandlerHelper.syncTrip(activity, preparedPoiFilter.tagName, false, favoriteId);
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }
}
