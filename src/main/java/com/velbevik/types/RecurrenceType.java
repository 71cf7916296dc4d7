package com.velbevik.types;

/**
 * How an opening-hours entry recurs: all year on its weekdays, within a period between two
 * dates, or on one date (day and month) every year.
 */
public enum RecurrenceType {
    ALL_YEAR,
    FOR_PERIOD,
    ON_DATE
}
