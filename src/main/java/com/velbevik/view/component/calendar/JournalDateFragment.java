package com.velbevik.view.component.calendar;

import com.velbevik.util.AppUtils2;

import java.util.Calendar;
import java.util.Date;

/**
 * The journal's strip of trip days: those of the active trip, as the strip's DateSelector lists
 * them. Positions count days from its first day: the trip's start, or tomorrow when it has none.
 */
public class JournalDateFragment extends TripDateFragment {

    @Override
    protected final boolean isSelectionEnabled() {
        return true;
    }

    public final Date getDateAt(int position) {
        final long start = getDataManager().loadActiveTrip(false).getStartDayNumber();
        final Calendar calendar = Calendar.getInstance();
        if (start < 1L) {
            calendar.add(Calendar.DATE, 1);
        } else {
            calendar.setTimeInMillis(start);
        }
        calendar.add(Calendar.DATE, position);
        return calendar.getTime();
    }

    public final void setSelectedDate(Date date) {
        if (date != null) {
            setSelectedIndex((int) Math.round(AppUtils2.daysDifference(AppUtils2.truncateMillisToDay(getDateAt(0).getTime()),
                    AppUtils2.truncateMillisToDay(date.getTime()))));
        }
    }
}
