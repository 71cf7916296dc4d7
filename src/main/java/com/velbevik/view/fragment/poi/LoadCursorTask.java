/*
 * Loads the POI cursor off the main thread and installs it in the pager fragment. onPreExecute
 * shows the waiting view. The background step picks a sort field, works out a date range when that
 * field sorts by date, runs the query, syncs details for the item that will be shown first and
 * returns the loaded cursor. onPostExecute builds the pager adapter, jumps to the saved position
 * and requests a location update. The task reads and writes many fields of the fragment directly,
 * so it depends on the fragment either outliving the query or being detected as gone.
 */
package com.velbevik.view.fragment.poi;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.velbevik.dao.services.LocationService;
import com.velbevik.model.DayPlan;
import com.velbevik.model.EventOrTour;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.util.Date;

final class LoadCursorTask extends AsyncTask<Object, Integer, Cursor> {

    final PoiPagerFragment fragment;

    LoadCursorTask(final PoiPagerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Cursor doInBackground(final Object[] params) {
        return queryCursor();
    }

    @Override
    protected final void onPostExecute(final Cursor cursor) {
        // If the fragment went away during the query, nothing will own the cursor, so it is closed
        // here instead of being handed to an adapter.
        final boolean shouldDestroy = fragment.isFragmentGone();
        try {
            if (shouldDestroy) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            // A null cursor means the query failed or the fragment was gone; only the waiting view
            // is hidden, and the pager is left without an adapter.
            if (cursor == null) {
                if (fragment.waitingView != null) {
                    fragment.waitingView.setVisibility(View.GONE);
                }
            } else {
                // The saved position is read per guide name from the activity settings, the same
                // key the background step used to choose which item to sync.
                final int position = ((AbstractMtripActivity) fragment.getActivity()).getSettings().getInt(fragment.getGuideName());
                fragment.pagerAdapter = new PoiPagerAdapter(fragment.getChildFragmentManager(), cursor);
                fragment.viewPager.setAdapter(fragment.pagerAdapter);
                fragment.viewPager.setCurrentItem(position);
                // The settled page and the swipe target both start at the restored position, and
                // PageScrollListener compares against them while the user swipes.
                fragment.extraIntOne = position;
                fragment.extraIntTwo = position;
                if (fragment.waitingView != null) {
                    fragment.waitingView.setVisibility(View.GONE);
                }
                // Matches the idle scroll state; PageScrollListener sets this true while a drag or
                // settle is running.
                fragment.optionsEnabled = false;
                // A location request follows once the pages are in place.
                LocationService.requestLocation((AbstractMtripActivity) fragment.getActivity(), false, 3992);
            }
        } catch (final Exception oops) {
            AppUtils.logException(oops, false);
        }
    }

    private Cursor queryCursor() {
        @SuppressWarnings("unused")
        final DebugLog debugLog = new DebugLog("init");
        try {
            fragment.getDatabase();
            fragment.getMtripActivity();
            final DayPlan dayPlan = fragment.getModel();
            final EventOrTour referer = fragment.getDatabase().getEventOrTour(fragment.currentSubjectId);
            String sortField;
            // The default sort field depends on whether the day plan has a valid range and whether
            // the referring subject is an event; a value stored under the country key overrides
            // that default.
            try {
                sortField = MtripUtils.getSortField(dayPlan.hasValidRange(), referer.isEvent());
                sortField = fragment.preferences.getString(fragment.getCountry(), sortField);
            } catch (final IllegalArgumentException oops) {
                AppUtils.logException(oops, false);
                sortField = referer.isEvent() ? "trip_dates" : MtripUtils.getDefaultSortField();
            }
            Date startDate = null;
            Date endDate = null;
            // Only the two date-based sort fields need a range; for any other field, both dates
            // stay null.
            if ("trip_dates".equalsIgnoreCase(sortField) || "ac_date".equalsIgnoreCase(sortField)) {
                if (dayPlan.hasValidRange()) {
                    startDate = new Date(dayPlan.getStartMillis());
                    endDate = new Date(dayPlan.getEndMillis());
                } else {
                    // Without a valid plan range, the stored start and end are read with -1 when
                    // absent and resolved together with the plan; index 0 of the result is the
                    // start and index 1 is the end.
                    final Date[] dates = MtripUtils.getDateRange(fragment.preferences.getLong(fragment.getNewStartDateKey(), -1L), fragment.preferences.getLong(fragment.getNewEndDateKey(), -1L), dayPlan);
                    startDate = dates[0];
                    endDate = dates[1];
                }
            }
            // Rechecked just before the query so that no database work starts for a fragment that
            // is already gone.
            if (fragment.isFragmentGone()) {
                return null;
            }
            // The query combines the guide's stored id list, the subject, the sort field and the
            // dates with the plan's selected day and several stored filter values; absent strings
            // are read as empty and an absent tag as -1.
            final Cursor rawQuery = fragment.getDataSource().queryCursor(AppUtils2.parseIntList(fragment.preferences.getString(fragment.getGuideId(), ""), null), fragment.currentSubjectId, sortField, startDate, endDate, fragment.getDatabase(),
                    0, fragment.preferences.getString(fragment.getMessKey(), ""), dayPlan.selectedDay, PoiPagerFragment.getNothing(), fragment.preferences.getInt
                            (fragment.getTagKey(), -1), fragment.preferences.getString(fragment.getEmail(), ""));
            try {
                // Sync the item that is shown first
                final int position = ((AbstractMtripActivity) fragment.getActivity()).getSettings().getInt(fragment.getGuideName());
                // moveToPosition returns false when the saved position lies past the result set,
                // and then nothing is synced.
                if (rawQuery.moveToPosition(position)) {
                    final int zid = rawQuery.getInt(0);
                    // A sync needs a positive id in column 0 and a positive ZA_ZIDMTRIP value; the
                    // inner catch logs a failed sync without losing the cursor.
                    if (zid > 0 && rawQuery.getInt(rawQuery.getColumnIndex("ZA_ZIDMTRIP")) > 0) {
                        fragment.getDatabase().syncPoiDetails(zid, (AbstractMtripActivity) fragment.getActivity());
                    }
                }
            } catch (final Exception oops) {
                AppUtils.logException(oops, false);
            }
            // Any exception on the query path outside the sync is logged, and the task then
            // returns null.
            return AppUtils.ensureCursorLoaded(rawQuery);
        } catch (final Exception oops) {
            AppUtils.logException(oops, false);
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        // Shown on the main thread before the background query starts; onPostExecute hides it
        // again unless the fragment is gone by then.
        if (fragment.waitingView != null) {
            fragment.waitingView.setVisibility(View.VISIBLE);
        }
    }

}
