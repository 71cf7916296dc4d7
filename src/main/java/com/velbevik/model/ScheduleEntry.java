/*
 * One POI slot in a day with position, time strings, notes and status; its string fields start
 * empty.
 */
package com.velbevik.model;

public final class ScheduleEntry {
    public String status;
    public String notes;
    public Poi poi;
    public int position;
    public String endTime;
    public int dayId;
    public String startTime;
    public int poiId;

    public ScheduleEntry() {
        super();
        this.startTime = "";
        this.endTime = "";
        this.notes = "";
        this.status = "";
    }
}
