/*
 * Loads the current trip's day plan in the background and builds the day pager from it on the UI
 * thread. The background step stores the plan in the owning TripPagerFragment's trip field and
 * then publishes twice. A type-0 update carries the page count and installs a new DayPagerAdapter.
 * A type-1 update carries day labels and a start index, and attaches a DayPageChangeListener.
 * onPostExecute then moves the pager to that index, or opens the guide when no plan came back or
 * loading threw, and every UI step is skipped once the fragment's UI is gone.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class LoadDaysTask extends AsyncTask<Void, Object, Integer> {
    final TripPagerFragment owner;
    /**
     * Set by the type-1 update. It stays -1 when none was published, which makes onPostExecute
     * fall back to the plan's selectedDay.
     */
    private int selectedIndex = -1;

    LoadDaysTask(final TripPagerFragment tripPagerFragment) {
        owner = tripPagerFragment;
    }

    @Override
    protected Integer doInBackground(final Void... params) {
        return loadTripDays();
    }

    @Override
    protected void onPostExecute(final Integer result) {
        super.onPostExecute(result);
        if (!owner.isUiGone()) {
            if (result.intValue() == -1) {
                GuideNavigator.getInstance().openGuide(owner.getActivity());
            } else {
                // The published index is used when present. selectedDay is 1-based, and pager
                // pages are 0-based.
                owner.pager.setCurrentItem(selectedIndex >= 0 ? selectedIndex : owner.trip.selectedDay - 1);
            }
        }
    }

    @Override
    protected void onProgressUpdate(final Object... values) {
        super.onProgressUpdate(values);
        // Each update is laid out as type, payload and extra. A malformed one is skipped here, and
        // a failed conversion is logged by the catch below.
        if (!owner.isUiGone() && values != null && values.length >= 2 && values[0] != null) {
            try {
                final int type = Integer.valueOf(values[0].toString());
                new DebugLog("onProgressUpdate:" + type);
                switch (type) {
                case 0:
                    if (values[1] != null) {
                        if (!owner.isUiGone()) {
                            // The page count comes from the payload, and the new adapter replaces
                            // the old one, so every page is rebuilt.
                            owner.adapter = new DayPagerAdapter(owner, owner.getChildFragmentManager(), Integer.valueOf(values[1].toString()));
                            owner.pager.setAdapter(owner.adapter);
                            // && binds tighter than ||. Both publish calls pass true, so the
                            // negated flag is false. The order, genius and period views are
                            // therefore hidden only when the view is ready and the trip has a
                            // schedule.
                            if (owner.viewReady && owner.trip != null && owner.trip.hasSchedule || !Boolean.valueOf(values[2].toString())) {
                                if (owner.orderReorderView != null) {
                                    owner.orderReorderView.setVisibility(View.GONE);
                                }
                                if (owner.geniusView != null) {
                                    owner.geniusView.setVisibility(View.GONE);
                                }
                                if (owner.setPeriodView != null) {
                                    owner.setPeriodView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    if (values[1] != null && values[2] != null) {
                        if (!owner.isUiGone()) {
                            // values[2] is the start index computed in loadTripDays. The labels in
                            // values[1] are only checked for null here.
                            selectedIndex = Integer.valueOf(values[2].toString());
                            final DayPageChangeListener changeListener = new DayPageChangeListener(this);
                            owner.pager.removeOnPageChangeListener(changeListener);
                            owner.pager.addOnPageChangeListener(changeListener);
                        }
                    }
                    break;
                default:
                    break;
                }
            } catch (final Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }

    /**
     * Loads the current trip and publishes the page count and the day labels.
     */
    private Integer loadTripDays() {
        // 0 means success. Only a null plan or an exception turns it into -1.
        Integer result = Integer.valueOf(0);
        try {
            new DebugLog("doInBackground getCurrentTrip");
            owner.trip = owner.getTripManager().getDayPlan(false);
            if (owner.trip == null) {
                result = Integer.valueOf(-1);
            } else {
                // With a schedule, the manager's stored day count sizes the pager. Otherwise the
                // plan computes its count, truncated from double to int, so 3.0 gives 3 pages.
                if (owner.viewReady && owner.trip.hasSchedule) {
                    publishProgress(Integer.valueOf(0), owner.getTripManager().getDayCount(), Boolean.valueOf(true));
                } else {
                    publishProgress(Integer.valueOf(0), Integer.valueOf((int) owner.trip.computeDayCount()), Boolean.valueOf(true));
                }
                // Scheduled trips get generic Day N labels, and unscheduled trips with a valid
                // range get formatted dates. Any other trip publishes no type-1 update.
                if (owner.trip != null && owner.trip.hasSchedule && owner.viewReady) {
                    final ArrayList days = owner.getDayLabels();
                    // selectedDay is 1-based, and a value of 0 or less maps to the first page.
                    int selected = owner.trip.selectedDay - 1;
                    if (selected < 0) {
                        selected = 0;
                    }
                    publishProgress(Integer.valueOf(1), days, Integer.valueOf(selected));
                } else if (owner.trip != null && owner.trip.hasValidRange()) {
                    final long startDayNumber = owner.trip.getStartDayNumber();
                    final long endDayNumber = owner.trip.getEndDayNumber();
                    final java.util.Calendar today = java.util.Calendar.getInstance();
                    // Clearing the time fields puts today at its midnight, so the comparisons
                    // below see the start of the current day.
                    today.set(Calendar.HOUR_OF_DAY, 0);
                    today.set(Calendar.MINUTE, 0);
                    today.set(Calendar.SECOND, 0);
                    today.set(Calendar.MILLISECOND, 0);
                    final ArrayList days = new ArrayList();

                    final java.util.Calendar calendar = java.util.Calendar.getInstance();
                    calendar.setTimeInMillis(startDayNumber);
                    Date current;
                    // A multi-day range gets one label per computed day, stepping the calendar
                    // forward one date at a time. A count of 3 starting on the 10th labels the
                    // 10th, 11th and 12th, while a single-day range gets one label.
                    if (startDayNumber != endDayNumber) {
                        final double dayCount = owner.trip.computeDayCount();
                        int i = 0;
                        while (i < dayCount) {
                            current = calendar.getTime();
                            try {
                                days.add(AppUtils.formatDateWith(null, Long.valueOf(current.getTime()), AppUtils2.getShortDateFormat(owner.getAppContext()), owner.getAppContext()));
                            } catch (final Exception e) {
                                // When formatting with the short date format throws, the fixed
                                // weekday, day and month pattern is used instead.
                                days.add(AppUtils.formatDate("EEEE, d MMMM", Long.valueOf(current.getTime()), owner.getAppContext()));
                            }
                            calendar.add(java.util.Calendar.DATE, 1);
                            i++;
                        }
                    } else {
                        current = calendar.getTime();
                        try {
                            days.add(AppUtils.formatDateWith(null, Long.valueOf(current.getTime()), AppUtils2.getShortDateFormat(owner.getAppContext()), owner.getAppContext()));
                        } catch (final Exception e) {
                            days.add(AppUtils.formatDate("EEEE, d MMMM", Long.valueOf(current.getTime()), owner.getAppContext()));
                        }
                    }

                    final Date startDate = new Date(startDayNumber);
                    final Date endDate = new Date(endDayNumber);
                    int selected = owner.trip.selectedDay - 1;
                    if (selected < 0) {
                        // With no saved day, a trip that started before today's midnight opens on
                        // the page daysBetween gives from the start to today. If instead today is
                        // after the end date, index 1 is used.
                        if (today.getTime().after(startDate)) {
                            selected = (int) AppUtils2.daysBetween(startDayNumber, today.getTime().getTime());
                        } else if (today.getTime().after(endDate)) {
                            selected = 1;
                        }
                    }
                    // Any index outside the labels falls back to 0.
                    if (selected < 0 || selected >= days.size()) {
                        selected = 0;
                    }
                    publishProgress(Integer.valueOf(1), days, Integer.valueOf(selected));
                }
            }
        } catch (final Exception e) {
            AppUtils.logException(e, false);
            // Any failure is reported as -1, the same as a missing plan, so onPostExecute opens
            // the guide.
            result = Integer.valueOf(-1);
        }
        return result;
    }
}
