/*
 * Resets trip data for TripSettingActivity in the background: map view state for modes 0 and 2,
 * attraction usage and stored notifications. The activity is sent message 95 before the work
 * starts. On success the guide data is reloaded through GuideNavigator; on failure nothing further
 * happens.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.NotificationDatabase;
import com.velbevik.util.AppPreferences;

final class ResetTripDataTask extends AsyncTask {
    final TripSettingActivity activity;

    ResetTripDataTask(TripSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.resetTripData();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean)result;
        super.onPostExecute(success);
        if(!this.activity.isFinishing()) {
            if(success.booleanValue()) {
                // The reload runs only on success and only while the activity is not finishing.
                this.activity.sendProgressMessage(95);
                GuideNavigator.getInstance().loadDataAsync(this.activity, this.activity.getDatabase());
            }

        }
    }

    private Boolean resetTripData() {
        boolean success = true;
        try {
            Context context = this.activity.getApplicationContext();
            AppPreferences.clearMapView(0, context);
            AppPreferences.clearMapView(2, context);
            AppPreferences.setMapMode(2, -1, context);
            AppPreferences.setMapMode(0, -1, context);
            AttractionDao dao = this.activity.getDatabase();
            dao.resetAttractionUsage();
            NotificationDatabase notifications = new NotificationDatabase(context);
            notifications.clear();
            notifications.close();
        } catch (Exception e) {
            // Any exception, from preferences, the DAO or the notification store, turns the result
            // false without logging.
            success = false;
        }

        return Boolean.valueOf(success);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.sendHandlerMessage(95);
    }
}
