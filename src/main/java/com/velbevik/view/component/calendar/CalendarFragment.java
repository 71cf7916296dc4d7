/*
 * Builds a strip of day tabs for a trip and attaches it to a ViewPager through a TabLayout.
 * loadDates builds the day items on a background thread, then on the main thread records the
 * dates, picks fixed or scrollable tab mode, binds the tabs to the pager and has populateTabs put
 * a custom view on each tab. With a schedule the items are numbered days; otherwise they are dated
 * days from the plan's start, or three days from tomorrow. onCreateView must run first so
 * tabLayout is set, and the root view is shown only when at least two items exist.
 */
package com.velbevik.view.component.calendar;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.model.DayPlan;
import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.BaseFragment;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarFragment extends BaseFragment {

    TabLayout tabLayout;
    /**
     * Start dates of dated days from each finished load, appended on the main thread; template
     * days add none. It is set to null in onDestroy, which is why every use checks for null.
     */
    ArrayList<Date> dates = new ArrayList<Date>();

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trip_date_calendar_mode_layout, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Stays hidden until a load finds at least two days.
        view.setVisibility(View.GONE);
        return view;
    }

    public final void loadDates(final ViewPager pager) {
        // Only the background task fills this list, and onPostExecute copies it into dates, so the
        // shared field is changed only on the main thread.
        final ArrayList<Date> builtDates = new ArrayList<Date>();
        AsyncTask<Void, Void, ArrayList<CalendarDayItem>> task = new AsyncTask<Void, Void, ArrayList<CalendarDayItem>>() {
            @Override
            protected ArrayList<CalendarDayItem> doInBackground(Void... params) {
                ArrayList<CalendarDayItem> items = new ArrayList<CalendarDayItem>();
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    DayPlan plan = getDataManager().getDayPlan(false);
                    if (plan.hasSchedule) {
                        final double day = getDataManager().getDayCount();
                        // day is a double, so a fractional count rounds up: 2.5 runs i = 0, 1, 2
                        // and gives three tabs labelled 1 to 3.
                        for (int i = 0; i < day; i++) {
                            final CalendarDayItem item = new CalendarDayItem(CalendarFragment.this);
                            item.isTemplate = true;
                            item.label = "" + (i + 1);
                            item.weekName = "";
                            items.add(item);
                        }
                    } else {
                        final double dayCount;
                        long time = plan.getStartDayNumber();
                        // A value below 1 means no start is set; any other value is taken as epoch
                        // milliseconds.
                        if (time < 1) {
                            // No start date yet: show three days starting tomorrow
                            Calendar tomorrow = Calendar.getInstance();
                            tomorrow.add(Calendar.DATE, 1);
                            dayCount = 3;
                            calendar.setTimeInMillis(tomorrow.getTimeInMillis());
                        } else {
                            calendar.setTimeInMillis(time);
                            dayCount = plan.computeDayCount();
                        }
                        // calendar.add rolls over month ends: starting on the 30th of a 31-day
                        // month with three days gives labels 30, 31 and 1.
                        for (int i = 0; i < dayCount; i++) {
                            builtDates.add(calendar.getTime());
                            final CalendarDayItem item = new CalendarDayItem(CalendarFragment.this);
                            item.label = "" + calendar.get(Calendar.DATE);
                            item.weekName = AppUtils.formatDate("EEEE",
                                    calendar.getTime().getTime(),
                                    getContext());
                            items.add(item);
                            calendar.add(Calendar.DATE, 1);
                        }
                    }
                } catch (Exception e) {
                    // A failure is logged and the items built so far are still returned, so a
                    // partial strip can show.
                    AppUtils.logException(e, false);
                }
                return items;
            }

            @Override
            protected final void onPostExecute(ArrayList<CalendarDayItem> items) {
                super.onPostExecute(items);
                if (dates != null)
                    dates.addAll(builtDates);
                final View view = getView();
                // The task can finish after the view is gone; then nothing is touched.
                if (!isFinishing() && view != null) {
                    if (items != null && items.size() >= 2) {
                        view.setVisibility(View.VISIBLE);
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        final float width = displayMetrics.widthPixels / displayMetrics.density;
                        tabLayout.setMinimumWidth(80);
                        // width is in dp. On a 360 dp screen width / 80 is 4.5, so up to four
                        // items get fixed, filled tabs and five or more scroll.
                        if (items.size() < (width / 80)) {
                            tabLayout.setTabMode(TabLayout.MODE_FIXED);
                            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                        } else
                            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        // This must come before populateTabs, which fetches by index the tabs
                        // created here from the pager's pages.
                        tabLayout.setupWithViewPager(pager);
                        final int selectedIndex = pager.getCurrentItem();
                        populateTabs(items);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        };
        task.execute();
    }

    @SuppressWarnings("ConstantConditions")
    @SuppressLint("InflateParams")
    public final void populateTabs(ArrayList<CalendarDayItem> items) {
        try {
            int maxHeight = 0;
            for (int i = 0; i < items.size(); i++) {
                CalendarDayItem item = items.get(i);
                // Template items use a layout without the week-day text, so dateTV is looked up
                // only for dated items.
                final View parent = LayoutInflater.from(getActivity()).inflate(item.isTemplate
                        ? R.layout.date_template_item_layout
                        : R.layout.date_item_layout, null);
                TextView tv = (TextView) parent.findViewById(R.id.dayTV);
                if (!item.isTemplate) {
                    TextView dateTV = (TextView) parent.findViewById(R.id.dateTV);
                    dateTV.setText(item.weekName);
                }
                tv.setText(item.label);
                // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural height.
                parent.measure(0, 0);
                maxHeight = Math.max(maxHeight, parent.getMeasuredHeight());
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(parent);
            }
            // The strip's height is only raised to fit the tallest custom view, never lowered.
            if (maxHeight > tabLayout.getMeasuredHeight()) {
                tabLayout.getLayoutParams().height = maxHeight;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tabLayout = null;
        if (dates != null)
            dates.clear();
        // After this a late onPostExecute skips the copy into dates.
        dates = null;
    }
}
