/*
 * Copies a selected trip summary into the local database on a background thread and opens it on
 * success. onPreExecute locks the list and starts progress, and saveTrip writes the trip row and
 * rebuilds its visits. onPostExecute then removes the progress, unlocks the list and navigates.
 * Any exception while saving is logged and reported as false, so no trip is opened.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.DayPlan;
import com.velbevik.model.TravelSummary;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;

import org.json.JSONObject;

final class LoadTripTask extends AsyncTask<TravelSummary, Void, Boolean> {

    final GuideLoadTripActivity activity;

    LoadTripTask(GuideLoadTripActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(TravelSummary... params) {
        return saveTrip(params);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // A closing activity gets no UI updates at all.
        if (activity.isFinishing()) {
            return;
        }
        // Matches the 95 sent through sendHandlerMessage in onPreExecute.
        activity.hideProgress(95);
        activity.tripListView.setEnabled(true);

        if (result) {
            // Only a successful save records the access and opens the trip.
            activity.checkAccess("Itinerary", "Load", "", true);
            GuideNavigator.getInstance().openTrip(activity, true);
        }
    }

    private Boolean saveTrip(TravelSummary... params) {
        try {
            // A missing argument or a null summary throws here and ends as false in the catch
            // below.
            final TravelSummary travelSummary = params[0];
            AttractionDao dao = activity.getDatabase();

            // reuse the stored trip only if it belongs to the selected one, otherwise start from the main trip
            DayPlan dayPlan = dao.loadTripByShareId(travelSummary.sequence);
            // endIndex holds the share sequence, so a mismatch means the stored trip belongs to
            // another summary and the main trip is cleared and reused instead.
            if (dayPlan.endIndex != travelSummary.sequence) {
                dao.clearMainTrip();
                dayPlan = dao.getMainTrip();
            }

            // The trip is reset to a single day with the first day selected before the summary's
            // title and dates are copied in.
            dayPlan.selectedDay = 1;
            dayPlan.durationDays = 1;
            dayPlan.title = travelSummary.title;
            dayPlan.setStartMillis(AppUtils2.shiftToTimezone(travelSummary.startDate.getTime(), false));
            dayPlan.setEndMillis(AppUtils2.shiftToTimezone(travelSummary.endDate.getTime(), false));
            dayPlan.isDirty = true;
            dayPlan.isShared = true;
            // Both index fields store summary values: endIndex the sequence used by getPkByShareId
            // below, startIndex the duration.
            dayPlan.endIndex = travelSummary.sequence;
            dayPlan.startIndex = travelSummary.duration;
            // The description is replaced only when notes are non-empty.
            if (travelSummary.notes != null && travelSummary.notes.length() > 0) {
                dayPlan.description = "https://trips.example/trip/" + travelSummary.notes;
            }
            dao.saveTrip(dayPlan, false);

            //get trip id_pk
            int tripId = dao.getPkByShareId(dayPlan.endIndex, "ztrip");
            //delete previous visits of the trip
            dao.deleteVisitsOfTrip(tripId);
            // Runs before the loop, whose addVisit calls are given no trip id.
            dao.setMainTrip(tripId, dayPlan.hasSchedule);

            //add visit data
            int count = travelSummary.attachments.length();
            // Each attachment becomes one visit; optInt yields 0 for absent keys.
            for (int i = 0; i < count; i++) {
                JSONObject poiObject = travelSummary.attachments.optJSONObject(i);
                //find attraction..
                int poiId = dao.findPkOfIdmtrip(poiObject.optInt("poi_id"),
                        "zattraction");
                // Falls back to the user POI id when the first lookup finds no row.
                if (poiId <= 0) {
                    poiId = dao.getPkByShareIdArg(poiObject.optInt("user_poi_id"),
                            "zattraction");
                }
                int orderInPeriod = poiObject.optInt("order_in_period");
                int periodValue = poiObject.optInt("period_type_id");
                int dayNumber = poiObject.optInt("day_number");
                //add visit
                dao.addVisit(poiId, dayNumber, periodValue, orderInPeriod, dayPlan.dayNumber, null);
            }

            return true;
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        }
        return false;
    }

    /**
     * The list stays disabled until onPostExecute, so no second trip can be picked while one is
     * saving.
     */
    @Override
    protected final void onPreExecute() {
        activity.tripListView.setEnabled(false);
        activity.sendHandlerMessage(95);
    }
}
