/*
 * Exposes the current day plan plus refresh and reset actions.
 */
package com.velbevik.view.fragment.trip;

import com.velbevik.model.DayPlan;

public interface TripController {
    public DayPlan getTripState();
    public void refresh();
    public void reset();
}
