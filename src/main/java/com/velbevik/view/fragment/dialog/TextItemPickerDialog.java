/*
 * Reuses ItemPickerDialog's list, click, permission and callback handling, but looks filter rows
 * up by a String key rather than an int subject id. newInstanceForKey stores that key as a String
 * under the same argument name. onCreateLoader is therefore overridden to read it with getString
 * and query getFilterItemsForKey. The rows expand the same way: a date row becomes the trip-range
 * item plus nine month windows and ends the loop, and plain rows need a positive count.
 */
package com.velbevik.view.fragment.dialog;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.velbevik.model.DayPlan;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TextItemPickerDialog extends ItemPickerDialog {

    public static TextItemPickerDialog newInstanceForKey(final FragmentManager fm, final String key) {
        // The tag is this class's name, which differs from the one ItemPickerDialog uses.
        LoadingDialog.removeFragmentByTag(fm, TextItemPickerDialog.class.toString());

        final TextItemPickerDialog dialog = new TextItemPickerDialog();

        final Bundle data = new Bundle();
        // Stored as a String, while the inherited loader reads this argument with getInt; that is
        // why the loader is replaced below.
        data.putString("KY_CURRENT_SUBJECT", key);

        dialog.setArguments(data);
        dialog.show(fm, TextItemPickerDialog.class.toString());
        return dialog;
    }

    @Override
    public Loader<ArrayList<FilterItem>> onCreateLoader(final int id, final Bundle args) {
        return new AsyncTaskLoader<ArrayList<FilterItem>>(getActivity()) {
            @Override
            public ArrayList<FilterItem> loadInBackground() {
                return loadItems();
            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                // Starts a load on every start, because the base loader would not call
                // loadInBackground on its own.
                forceLoad();
            }

            private ArrayList<FilterItem> loadItems() {
                final ArrayList<FilterItem> items = new ArrayList<FilterItem>();
                Cursor data = null;
                try {
                    // Reads the selected type before querying; any exception from here on is
                    // logged, and the items gathered so far are returned.
                    final FilterCallback callback = getCallback();
                    final String selectedType = callback.getSelectedType();
                    data = getDao().getFilterItemsForKey(getArguments().getString("KY_CURRENT_SUBJECT"));
                    /*
                     * Index 0 is count Index 1 is subject Index 2 is type
                     */
                    while (data != null && data.moveToNext()) {
                        final int count = data.getInt(0);
                        final String type = data.getString(2);
                        // Both "trip_dates" and "ac_date" rows expand the same way, and the break
                        // after the expansion skips all later cursor rows.
                        if ("trip_dates".equalsIgnoreCase(type) || "ac_date".equalsIgnoreCase(type)) {
                            final AbstractMtripActivity root = (AbstractMtripActivity) getActivity();
                            final DayPlan plan = root.getDatabase().getDayPlan();
                            // The trip item is added only with a valid day-plan range, and it is
                            // checked when its type equals the selected type ignoring case.
                            if(plan.hasValidRange()) {
                                items.add(new FilterItem(type,
                                        data.getString(1), count, type.equalsIgnoreCase(selectedType),
                                        new Date(plan.getStartMillis()), new Date(plan.getEndMillis())));
                            }

                            /* Add items for the current and the following months */
                            final Calendar calendar = Calendar.getInstance();

                            // current period start: now
                            Date start = calendar.getTime();

                            // current month end
                            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                            calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
                            calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
                            calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
                            // Example: at 08:00 on day 20 of a 30-day month, the first window runs
                            // from that moment to day 30 at 23:59:59.999.
                            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                            Date end = calendar.getTime();

                            // calendar back at the current period start
                            calendar.setTime(start);

                            final Date fromDt = callback.getStartDate();
                            final Date toDt = callback.getEndDate();

                            // Nine month items: the current partial month plus eight whole ones,
                            // each labelled with its window start in the month-year format.
                            for (int i = 1; i < 10; i++) {

                                // Checked only for a selected "ac_date" filter whose start and end
                                // dates both enclose this window.
                                boolean active = "ac_date".equalsIgnoreCase(selectedType)
                                        && fromDt != null && toDt != null
                                        && (start.compareTo(fromDt) >= 0)
                                        && (start.compareTo(toDt) <= 0)
                                        && (end.compareTo(toDt) <= 0)
                                        && (end.compareTo(fromDt) >= 0);

                                items.add(new FilterItem("ac_date", getDateFormat().format(start),
                                        count, active, start, end));
                                // Moves to the next month, then sets day 1 and the minimum time
                                // fields. In the example this gives day 1 at 00:00:00.000, and the
                                // end becomes the last day of that month at 23:59:59.999.
                                calendar.add(Calendar.MONTH, 1);

                                // next month start
                                calendar.set(Calendar.DAY_OF_MONTH, 1);
                                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
                                calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
                                calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
                                calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
                                start = calendar.getTime();

                                // next month end
                                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                                calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
                                calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
                                calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
                                end = calendar.getTime();
                            }
                            break;
                        } else if (count > 0) {
                            // Plain rows appear only with a positive count and carry no dates.
                            items.add(new FilterItem(type, data.getString(1), count,
                                    type.equalsIgnoreCase(selectedType), null, null));
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                } finally {
                    if (data != null) {
                        data.close();
                    }
                }
                return items;
            }
        };
    }


}
