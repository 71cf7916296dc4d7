/*
 * Loads the active trip's day plan off the main thread and sets up the fragment's day pager from
 * it. The background step stores the plan in the fragment's trip field and publishes one progress
 * message holding a code, a day count and a flag. On the main thread that message builds the pager
 * adapter, loads the calendar strip, hides the arc menu where its condition holds and adds the
 * page listener. When the task ends, the pager moves to the plan's selected day, or the guide
 * opens when there is no plan.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.view.component.calendar.CalendarFragment;
import com.sa90.materialarcmenu.ArcMenu;

import java.util.Calendar;

final class CurrentTripLoadTask extends AsyncTask<Void, Object, Integer> {

    final ArcMenuTripPagerFragment owner;

    CurrentTripLoadTask(ArcMenuTripPagerFragment fragment) {
        super();
        owner = fragment;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loadCurrentTrip();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The fragment may have gone while the task ran, so its state is checked before the pager
        // is touched.
        if (!owner.isInvalidState()) {
            // A result of -1 means either no plan or an exception in the background step; both
            // cases open the guide instead of showing an empty pager.
            if (result.intValue() == -1) {
                GuideNavigator.getInstance().openGuide(owner.getActivity());
            } else {
                // selectedDay counts from one and pager pages count from zero, so selected day 3
                // shows page 2.
                owner.viewPager.setCurrentItem(owner.trip.selectedDay - 1);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        // Progress is read as (code, day count, flag); a message with fewer than two values or no
        // code is ignored.
        if (!owner.isInvalidState() && values != null && values.length >= 2 && values[0] != null) {
            try {
                final int index = Integer.valueOf(values[0].toString());
                new DebugLog("onProgressUpdate:" + index);
                switch (index) {
                    default:
                        break;
                    case 0: {
                        if (values[1] != null && !owner.isInvalidState()) {
                            final Integer dayCount = Integer.valueOf(values[1].toString());
                            // The day count sets how many pages the new adapter has, one per trip
                            // day.
                            owner.adapter = new TripPagerAdapter(owner, owner.getChildFragmentManager(), dayCount);
                            owner.viewPager.setAdapter(owner.adapter);
                            final CalendarFragment calendarFragment;
                            // The calendar fragment is found once by its class-name tag and then
                            // kept on the owner, so later runs reuse it.
                            if (owner.calendarFragment != null) {
                                calendarFragment = owner.calendarFragment;
                            } else {
                                calendarFragment = (CalendarFragment) owner.getChildFragmentManager()
                                        .findFragmentByTag(CalendarFragment.class.toString());
                                owner.calendarFragment = calendarFragment;
                            }
                            calendarFragment.loadDates(owner.viewPager);
                            // The menu is hidden and disabled when the view and menu are ready and
                            // the trip has a schedule, or when the flag is false.
                            if ((owner.viewCreated && owner.trip != null && owner.arcMenu != null && owner.trip.hasSchedule)
                                    || !Boolean.valueOf(values[2].toString())) {
                                ArcMenu.hideView(owner.orderReorderView);
                                ArcMenu.hideView(owner.geniusView);
                                ArcMenu.hideView(owner.setPeriodView);
                                owner.arcMenu.setOnClickListener(owner);
                                owner.arcMenu.setVisibility(View.GONE);
                                owner.arcMenu.setEnabled(false);
                                owner.arcMenu.updateRadius();
                            }
                            if (!owner.isInvalidState()) {
                                final DaySavingPageChangeListener pageListener = new DaySavingPageChangeListener(this);
                                owner.viewPager.removeOnPageChangeListener(pageListener);
                                owner.viewPager.addOnPageChangeListener(pageListener);
                            }
                        }
                        break;
                    }
                }
            } catch (Exception exp) {
                // Any failure here, such as no calendar fragment under the tag, is logged and the
                // pager stays as it was last set.
                AppUtils.logException(exp, false);
            }
        }
    }

    private Integer loadCurrentTrip() {
        try {
            new DebugLog("doInBackground getCurrentTrip");
            // The plan is written to the owner from the background thread; onPostExecute reads it
            // back on the main thread.
            owner.trip = owner.getDataManager().getDayPlan(false);
            if (owner.trip == null) {
                return -1;
            } else {
                // A scheduled trip on a created view takes its day count from the data manager;
                // otherwise the count comes from the trip itself.
                if (owner.viewCreated && owner.trip.hasSchedule) {
                    publishProgress(Integer.valueOf(0), Integer.valueOf(owner.getDataManager().getDayCount()), Boolean.valueOf(true));
                } else {
                    publishProgress(Integer.valueOf(0), Integer.valueOf((int) owner.trip.computeDayCount()), Boolean.valueOf(true));
                }
                final Calendar calendarStart = Calendar.getInstance();
                calendarStart.set(Calendar.HOUR_OF_DAY, 0);
                calendarStart.set(Calendar.MINUTE, 0);
                calendarStart.set(Calendar.SECOND, 0);
                calendarStart.set(Calendar.MILLISECOND, 0);
                return Integer.valueOf(0);
            }
        } catch (Exception exp) {
            // The exception is logged and the task falls through to -1, which opens the guide.
            AppUtils.logException(exp, false);
        }
        return -1;
    }

}
