/*
 * Pull-to-refresh path of the voyage screen: fetchInBackground asks TravelHelper to fetch the
 * voyage, and onPostExecute then retries, reports an error or moves on to the voyage screen. It
 * shares retryCount, cachedVoyageId, tripCache and swipeRefresh with GuideVoyageActivity and
 * follows the same retry rules as the activity's loadVoyage.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.storage.TravelHelper;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class FetchVoyageTask extends AsyncTask {
    final GuideVoyageActivity activity;

    FetchVoyageTask(GuideVoyageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchInBackground();
    }

    @Override
    protected void onPostExecute(Object o) {
        Integer result = (Integer) o;
        if (!activity.isFinishing()) {
            boolean succeeded = false;
            try {
                // -500, -501 and -502 are the codes handled as errors; -501 is also what
                // fetchInBackground returns when the fetch throws. Any other value, including the
                // -1 given for a finishing activity, counts as success.
                if (result == -500 || result == -501 || result == -502) {
                    if (!this.activity.ensureInternetConnected(R.string.No_network_is_detected)) {
                        return;
                    }
                    // retryCount goes 0→1 and 1→2 on the first two failures, each starting a new
                    // task; the third failure resets it to 0 and shows a message, so at most three
                    // attempts run. A missing connection returns before counting.
                    if (this.activity.retryCount < 2) {
                        this.activity.retryCount++;
                        new FetchVoyageTask(activity).execute();
                    } else {
                        this.activity.retryCount = 0;
                        if (result != -501 && result != -502) {
                            this.activity.showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
                        } else {
                            this.activity.showErrorMessage(R.string.An_error_has_occured__please_try_later);
                        }
                    }
                } else {
                    succeeded = true;
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            } finally {
                if (this.activity.tripCache != null) {
                    this.activity.tripCache.clear();
                }
                this.activity.swipeRefresh.setRefreshing(false);
            }
            // Navigation comes after the finally block, so the flight-check service starts and the
            // voyage opens with the cache already cleared.
            if (succeeded) {
                FlightCheckingIntentService.start(this.activity);
                GuideNavigator.getInstance().openVoyage(this.activity);
            }
        }
    }

    @Override
    protected void onPreExecute() {
    }

    private Integer fetchInBackground() {
        Integer result;
        if (activity.isFinishing()) {
            result = -1;
        } else {
            try {
                // -100 means the main voyage id has not been read yet; the assignment inside the
                // conditional stores it on the activity so later refreshes skip the database
                // query.
                result = TravelHelper.fetchVoyage(this.activity.cachedVoyageId == -100
                                ? (this.activity.cachedVoyageId = this.activity.getLocalDatabase()
                                .getMainVoyageId())
                                : this.activity.cachedVoyageId,
                        activity, this.activity.getTripLoader());
            } catch (Exception e) {
                AppUtils.logException(e, false);
                result = -501;
            }
        }
        return result;
    }
}
