/*
 * Holds one plan spanning days: display flags, title, description, a random UUID, and start and
 * end instants in milliseconds. Day numbers are cached from those instants through
 * AppUtils2.shiftToTimezone. The setters reset a cache to -1 so the next getter recomputes it, and
 * computeDayCount and getDateOfDay both build on those day numbers.
 */
package com.velbevik.model;

import com.velbevik.util.AppUtils2;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public final class DayPlan {
    /**
     * Start instant in milliseconds; while it is 0 or below, getStartDayNumber stays at -1.
     */
    private long startMillis;
    public boolean hasSchedule;
    public int selectedDay;
    public String title;
    private long endDayNumber;
    public boolean isDirty;
    public boolean showMap;
    public long lastModified;
    public boolean isShared;
    public String description;
    public boolean isFavorite;
    public boolean showNotes;
    public int dayNumber;
    public int startIndex;
    public boolean isDeleted;
    public long createdTimeMillis;
    public long duration;
    public String uuid;
    public int endIndex;
    private long startDayNumber;
    public long lastSynced;
    public boolean showList;
    public boolean isEnabled;
    private long endMillis;
    public int durationDays;
    public long createdAt;


    public DayPlan() {
        super();
        this.dayNumber = -1;
        this.selectedDay = 1;
        this.durationDays = 1;
        this.createdTimeMillis = System.currentTimeMillis();
        this.title = "";
        this.showMap = true;
        this.showList = true;
        this.showNotes = true;
        this.isEnabled = true;
        this.isDirty = false;
        this.isDeleted = false;
        this.isFavorite = false;
        this.description = "";
        this.startIndex = -1;
        this.endIndex = -1;
        this.isShared = false;
        this.uuid = UUID.randomUUID().toString();
        this.endMillis = 0L;
        this.startMillis = 0L;
        // -1 marks both day numbers as not yet derived from the instants.
        this.startDayNumber = -1L;
        this.endDayNumber = -1L;
    }

    public final long getStartMillis() {
        return this.startMillis;
    }

    public final void setStartMillis(final long startMillis) {
        // Clears the cached day number first so getStartDayNumber recomputes it from the new
        // instant.
        this.startDayNumber = -1L;
        this.startMillis = startMillis;
    }

    public final long getEndMillis() {
        return this.endMillis;
    }

    public final void setEndMillis(final long endMillis) {
        this.endDayNumber = -1L;
        this.endMillis = endMillis;
    }

    public final double getNumberOfDays() {
        return this.computeDayCount();
    }

    public final double computeDayCount() {
        final long startDayNumber = this.getStartDayNumber();
        final long endDayNumber = this.getEndDayNumber();
        // Counts days inclusively: when both day numbers are at least 1, the AppUtils2.daysBetween
        // result is cast to int and 1 is added, so a result of 2 gives 3.0; if either instant is
        // unset the count falls back to 3.0.
        if (startDayNumber >= 1L && endDayNumber >= 1L) {
            return (int)AppUtils2.daysBetween(startDayNumber, endDayNumber) + 1;
        }
        return 3.0;
    }

    public final long getStartDayNumber() {
        // Computes only when no value is cached and startMillis is positive, so repeated reads
        // reuse one result.
        if (this.startDayNumber == -1L && this.startMillis > 0L) {
            this.startDayNumber = AppUtils2.shiftToTimezone(this.startMillis, true);
        }
        return this.startDayNumber;
    }

    public final long getEndDayNumber() {
        if (this.endDayNumber == -1L && this.endMillis > 0L) {
            this.endDayNumber = AppUtils2.shiftToTimezone(this.endMillis, true);
        }
        return this.endDayNumber;
    }

    public final boolean hasValidRange() {
        return this.startMillis > 0L && this.endMillis > 0L;
    }

    public final Date getDateOfDay() {
        try {
            final Calendar instance = Calendar.getInstance();
            instance.set(Calendar.HOUR_OF_DAY, 0);
            instance.set(Calendar.MINUTE, 0);
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            // The calendar's time is taken from getStartDayNumber, read as epoch milliseconds.
            instance.setTimeInMillis(this.getStartDayNumber());
            final double computeDayCount = this.computeDayCount();
            int day = 0;
            while (true) {
                Label_0130: {
                    // Advances one calendar day per pass: for selectedDay 3 and a count of 5, two
                    // days are added before the date returns. A selectedDay below 1 or above the
                    // count ends the loop with null, as does any exception.
                    if (day >= computeDayCount) {
                        break Label_0130;
                    }
                    if (day + 1 == this.selectedDay) {
                        return instance.getTime();
                    }
                    instance.add(Calendar.DAY_OF_MONTH, 1);
                    ++day;
                    continue;
                }
                break;
            }
        }
        catch (Exception ex) {
        }
        return null;
    }
}
