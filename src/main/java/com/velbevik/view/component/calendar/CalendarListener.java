package com.velbevik.view.component.calendar;

/**
 * A screen that shows the trip's dates and is asked to show them again when they change.
 */
public interface CalendarListener {

	void refresh();
}
