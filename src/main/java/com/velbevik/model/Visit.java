/*
 * Geo point for one visit with trip, day, comment, rating and time; trip and day ids start at -1.
 */
package com.velbevik.model;

import java.util.Date;

public final class Visit extends TimedGeoPoint {
    public int tripId;
    public int dayId;
    public String comment;
    public boolean isVisited;
    public int rating;
    public Date visitedAt;

    public Visit() {
        super();
        this.tripId = -1;
        this.dayId = -1;
        this.comment = "";
        this.rating = 0;
    }
}
