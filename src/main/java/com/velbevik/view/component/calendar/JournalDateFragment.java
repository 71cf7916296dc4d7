package com.velbevik.view.component.calendar;

import com.velbevik.util.AppUtils2;

import java.util.Calendar;
import java.util.Date;

/**
 * The journal's strip of trip days. Positions count days from the trip's first day.
 */
public class JournalDateFragment extends CalendarFragment2 {

    @Override
    protected final boolean isSelectionEnabled() {
        return true;
    }

    public final Date getDateAt(int position) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getDataManager().getDayPlan(false).getStartMillis());
        calendar.add(Calendar.DATE, position);
        return calendar.getTime();
    }

    public final void setSelectedDate(Date date) {
        if (date != null) {
            setSelectedIndex((int) AppUtils2.daysDifference(getDateAt(0).getTime(), date.getTime()));
        }
    }
}
