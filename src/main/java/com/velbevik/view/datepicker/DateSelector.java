/*
 * Builds a day picker over a view. A background task loads the active trip from the DAO and
 * produces two parallel label lists; back on the main thread, two ItemPicker instances are wired
 * up that share the previous and next buttons. dayStrip shows the upper labels in dateTV and
 * drives the secondary picker, which shows day numbers in dayNumberTV. Once ready is set, each
 * change in dayStrip is mirrored to the secondary picker and reported to the DaySelectionListener.
 * The loaded dates and the preselected index are kept so that getSelectedDate can map a picker
 * index to a Date.
 */
package com.velbevik.view.datepicker;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.DayPlan;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.ItemPicker;
import com.reor_global.barbados.guide.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class DateSelector {
    /**
     * Holds one Date per day for calendar trips and stays empty for numbered-day schedules; it
     * becomes null after clear().
     */
    ArrayList<Date> dates = new ArrayList();
    /**
     * Preselected index, written during loading and passed to both pickers; getSelectedDate also
     * falls back to it while no strip exists.
     */
    int selected = 0;
    /**
     * Stays false until dayStrip is fully built, and gates every forwarding override below.
     */
    boolean ready = false;
    ItemPicker dayStrip = null;

    /**
     * Loading starts at once. Until it finishes, hasStrip is false and getSelectedIndex returns
     * -1.
     */
    public DateSelector(final View view, final AttractionDao dao, final DaySelectionListener listener, final boolean onDark, final boolean activeOnly) {
        final Context context = dao.context;
        final TextView dateTV = (TextView) view.findViewById(R.id.dateTV);
        final View prevBtn = view.findViewById(R.id.previousDateBtn);
        final View nextBtn = view.findViewById(R.id.nextDateBtn);
        final TextView dayNumberTV = (TextView) view.findViewById(R.id.dayNumberTV);
        new AsyncTask<Void, Void, ArrayList<String>[]>() {
            // Filled on the background thread and published into dates only in onPostExecute.
            final ArrayList<Date> loaded = new ArrayList<Date>();

            @Override
            protected final ArrayList<String>[] doInBackground(Void[] voids) {
                return loadDates();
            }

            @Override
            protected final void onPostExecute(ArrayList<String>[] dateLists) {
                super.onPostExecute(dateLists);
                // Replaces dates only while it is non-null, so if clear() ran before loading
                // finished, dates stays null.
                if(DateSelector.this.dates != null) {
                    DateSelector.this.dates = loaded;
                }
                // Skips all UI work when the view's context is an Activity that is finishing.
                if(view != null && view.getContext() != null && !(view.getContext() instanceof Activity && ((Activity) view.getContext()).isFinishing())) {
                    // The strip needs at least two labels; otherwise the whole view is hidden. For
                    // example, a one-day schedule, or empty lists after a formatter failure, hides
                    // it.
                    if(dateLists != null && dateLists[0] != null && dateLists[0].size() >= 2) {
                        // Built first because the dayStrip overrides capture it.
                        final ItemPicker secondary = new ItemPicker<String>(dateLists[1], prevBtn, nextBtn, DateSelector.this.selected, dayNumberTV) {
                            @Override
                            protected final int getEnabledColor(Context context) {
                                return onDark ? AppUtils.getColor(context, R.color.white) : AppUtils.getColor(context, R.color.TGDarkGreyColor);
                            }

                            @Override
                            protected final int getDisabledColor(Context context) {
                                return onDark ? AppUtils.getColor(context, R.color.ultraLightGreyColor) : AppUtils.getColor(context, R.color.TGDarkGreyColorDisable);
                            }
                        };

                        dayStrip = new ItemPicker<String>(dateLists[0], prevBtn, nextBtn, DateSelector.this.selected, dateTV) {
                            @Override
                            public final void selectItem(int index) {
                                super.selectItem(index);
                                // ready is still false while the dayStrip constructor runs, so
                                // selection calls made during construction don't reach the
                                // secondary picker.
                                if(DateSelector.this.ready) {
                                    secondary.selectItem(index);
                                }
                            }

                            @Override
                            public final void refreshLabel() {
                                super.refreshLabel();
                                if(DateSelector.this.ready) {
                                    secondary.selectItem(getSelectedIndex());
                                    if (listener != null) {
                                        listener.onPrevious(getSelectedIndex());
                                    }
                                }
                            }

                            @Override
                            public final void onItemChanged() {
                                super.onItemChanged();
                                if(DateSelector.this.ready) {
                                    secondary.selectItem(getSelectedIndex());
                                    if (listener != null) {
                                        listener.onNext(getSelectedIndex());
                                    }
                                }
                            }

                            @Override
                            public final void applyEnabled(View view, boolean enabled) {
                                super.applyEnabled(view, enabled);
                            }

                            @Override
                            public final void setItemsAt(ArrayList<String> items, int index) {
                                super.setItemsAt(items, index);
                                if (DateSelector.this.ready) {
                                    // The secondary picker gets the passed index, while the
                                    // listener gets getSelectedIndex() read after super.setItemsAt.
                                    secondary.selectItem(index);
                                    if (listener != null) {
                                        listener.onSelected(getSelectedIndex());
                                    }
                                }

                            }

                            @Override
                            protected final int getEnabledColor(Context context) {
                                return onDark ? AppUtils.getColor(context, R.color.white) : AppUtils.getColor(context, R.color.TGDarkGreyColor);
                            }

                            @Override
                            protected final int getDisabledColor(Context context) {
                                return onDark ? AppUtils.getColor(context, R.color.ultraLightGreyColor) : AppUtils.getColor(context, R.color.TGDarkGreyColorDisable);
                            }
                        };
                        // Set only after both pickers exist, which turns on syncing and listener
                        // callbacks.
                        DateSelector.this.ready = true;
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }

            }

            // Returns {labels, days}, with labels in slot 0 and day numbers in slot 1. It runs on
            // the background thread but also writes selected.
            private ArrayList<String>[] loadDates() {
                SimpleDateFormat sdf1 = null;
                SimpleDateFormat weekdayFormat;
                ArrayList<String> labels = new ArrayList();
                ArrayList<String> days = new ArrayList();

                // If creating a formatter throws, weekdayFormat is left null, and later the
                // calendar labels are never filled.
                try {
                    Locale locale = AppPreferences.getLocale(context);
                    sdf1 = new SimpleDateFormat("dd", locale);
                    weekdayFormat = new SimpleDateFormat("EEE", locale);
                } catch (Exception e) {
                    weekdayFormat = null;
                }

                try {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    DayPlan dayPlan = dao.loadActiveTrip(activeOnly);
                    Date selectedDate;
                    int i;
                    // Schedule branch: each label is the Day string and each day entry is " 1", "
                    // 2" and so on. loaded gets no entries, so getSelectedDate returns null.
                    if (dayPlan.hasSchedule) {
                        // Numbered days instead of calendar dates
                        double startDate = dao.getMainTripDays();

                        // A fractional count rounds up: 2.5 runs i = 0, 1, 2, giving three days.
                        for(i = 0; (double)i < startDate; ++i) {
                            labels.add(context.getString(R.string.Day));
                            days.add(" " + (i + 1));
                            // In effect selected becomes selectedDay - 1: a selectedDay of 3 gives
                            // index 2, and 0 gives -1.
                            if(i == dayPlan.selectedDay) {
                                DateSelector.this.selected = i - 1;
                            }
                        }

                        // The loop stops before i reaches the count, so a selectedDay equal to the
                        // count is handled here: with a count of 4 and selectedDay 4, selected
                        // becomes 3.
                        if(startDate == (double)dayPlan.selectedDay) {
                            DateSelector.this.selected = (int)(startDate - 1.0D);
                        }

                    } else {
                        double startDate1;
                        long dayNumber;
                        // The start day number is used as epoch milliseconds by setTimeInMillis;
                        // values below 1 mean no start day.
                        if((dayNumber = dayPlan.getStartDayNumber()) < 1L) {
                            // No start date: three days starting tomorrow
                            Calendar c1 = Calendar.getInstance();
                            c1.add(Calendar.DAY_OF_MONTH, 1);
                            startDate1 = 3.0D;
                            c.setTimeInMillis(c1.getTimeInMillis());
                        } else {
                            c.setTimeInMillis(dayNumber);
                            startDate1 = dayPlan.computeDayCount();
                        }

                        // Each pass records the current day and advances one calendar day, so the
                        // dates are consecutive.
                        for(i = 0; (double)i < startDate1; ++i) {
                            selectedDate = c.getTime();
                            loaded.add(selectedDate);
                            c.add(Calendar.DAY_OF_MONTH, 1);
                            if(i == dayPlan.selectedDay) {
                                // Same selectedDay - 1 mapping as the schedule branch.
                                DateSelector.this.selected = i - 1;
                            }
                        }

                        if(startDate1 == (double)dayPlan.selectedDay) {
                            DateSelector.this.selected = (int)(startDate1 - 1.0D);
                        }

                        // Adds one short weekday name and one two-digit day of month for each
                        // loaded date, in the same order.
                        if(sdf1 != null && weekdayFormat != null) {
                            Iterator iterator = loaded.iterator();

                            while(iterator.hasNext()) {
                                Date date = (Date)iterator.next();
                                labels.add(weekdayFormat.format(date));
                                days.add(sdf1.format(date));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure is logged and the lists are returned as built so far; if they
                    // hold fewer than two entries, the view is hidden.
                    AppUtils.logException(e, false);
                }

                return new ArrayList[]{labels, days};
            }
        }.execute(new Void[0]);
    }

    /**
     * After this, getSelectedDate returns null, getSelectedIndex returns -1, and a load that
     * finishes later leaves dates null.
     */
    public final void clear() {
        this.dayStrip = null;
        if(this.dates != null) {
            this.dates.clear();
        }

        this.dates = null;
    }

    public final int getSelectedIndex() {
        return this.dayStrip == null?-1:this.dayStrip.getSelectedIndex();
    }

    public final boolean hasStrip() {
        return this.dayStrip != null;
    }

    public final Date getSelectedDate() {
        // Before the strip exists, this falls back to the preselected index.
        int index = this.dayStrip == null ? this.selected : this.dayStrip.getSelectedIndex();
        // An index of -1 or one past the loaded dates, as in schedule mode, returns null.
        return this.dates == null || index < 0 || index >= this.dates.size() ? null : this.dates.get(index);
    }

    /**
     * Does nothing until the strip has been built.
     */
    public final void selectDay(int index) {
        if(this.dayStrip != null) {
            this.dayStrip.selectItem(index);
        }
    }
}
