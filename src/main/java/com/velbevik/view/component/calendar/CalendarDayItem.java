package com.velbevik.view.component.calendar;

/**
 * Content of one day tab: the day number or template index, plus an optional weekday name.
 */
final class CalendarDayItem {
    String label;
    /**
     * Template days show only their number, without a week day name.
     */
    boolean isTemplate;
    String weekName;

    final CalendarFragment owner;

    CalendarDayItem(CalendarFragment owner) {
        this.owner = owner;
        isTemplate = false;
    }

}
