/*
 * Runs at the end of each loadVoyage attempt and decides whether to ask for location-tracking
 * consent or to request location directly. checkTrackingOptions reads currentVoyage and the stored
 * TRACKING_PERMISSION_KEY value in the background and returns a pair; onPostExecute shows the
 * consent dialog, whose answers reach the activity's onPageAction (stores 3) and onPageSelected
 * (stores 2), or else calls requestLocation with the pair's second value.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.dao.services.LocationService;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.reor_global.barbados.guide.R;

import java.util.Date;

final class TrackingPermissionTask extends AsyncTask<Void, Void, Boolean[]> {
    final GuideVoyageActivity activity;

    TrackingPermissionTask(GuideVoyageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Boolean[] doInBackground(Void... params) {
        return checkTrackingOptions();
    }

    @Override
    protected void onPostExecute(Boolean[] result) {
        super.onPostExecute(result);
        if (!activity.isFinishing() && result != null) {
            activity.autoSyncEnabled = false;
            AppUtils.debugTrace();
            // Each case that skips the dialog still calls requestLocation; its flag is true only
            // for {false, true}, from a voyage needing no prompt or a stored answer of 3.
            if (result[0] && !activity.isFinishing()) {
                activity.showLoadingDialog(activity.getString(R.string.Later), activity.getString(R.string.Authorization_granted),
                        activity.getString(R.string.To_ensure_your_security__this_device_will_track_your_location_only_during_the_course_of_your_trip__)
                                + "\n\n"
                                + activity.getString(R.string.You_may_change_this_option_later_on_by_going_to__Settings___),
                        R.string.To_ensure_your_security__this_device_will_track_your_location_only_during_the_course_of_your_trip__);
            } else {
                LocationService.requestLocation(activity, result[1].booleanValue(), 3992);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.autoSyncEnabled = true;
    }

    // returns {show the tracking prompt, start location tracking}
    private Boolean[] checkTrackingOptions() {
        try {
            if (activity.currentVoyage == null) {
                return new Boolean[]{false, false};
            } else {
                long today = System.currentTimeMillis();
                Date[] days = activity.currentVoyage.updatedDates;
                if (days == null) {
                    return new Boolean[]{false, false};
                } else if (today >= (days[1].getTime() + 86400000L)) {
                    return new Boolean[]{false, false};
                } else if (!activity.currentVoyage.showSupport) {
                    new StringBuilder(" no tracking option available for voyageIdMtrip : ").append(activity.currentVoyage.version);
                    AppUtils.debugTrace();
                    return new Boolean[]{false, false};
                } else if (!activity.currentVoyage.showFeedback) {
                    new StringBuilder(" has tracking option without prompt : ").append(activity.currentVoyage.version);
                    AppUtils.debugTrace();
                    return new Boolean[]{false, true};
                } else {
                    int agree = activity.settings.getInt(Constants.TRACKING_PERMISSION_KEY, -1);
                    // -1 means no stored answer and brings up the prompt. Since onPageAction
                    // stores 3 and onPageSelected stores 2, a stored 2 yields {false, false}.
                    if (agree == -1) {
                        new StringBuilder(" has tracking option with prompt but no anwser yet : ").append(activity.currentVoyage.version);
                        AppUtils.debugTrace();
                        return new Boolean[]{true, false};
                    } else {
                        new StringBuilder(" prompt if there is issue with current location setting and user has been allowed tracking ")
                                .append(activity.currentVoyage.version);
                        AppUtils.debugTrace();
                        return new Boolean[]{false, agree == 3};
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        // Reached only after an exception, such as days holding fewer than two entries, and means
        // neither prompt nor tracking.
        return new Boolean[]{false, false};
    }
}
