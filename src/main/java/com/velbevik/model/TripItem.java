/*
 * Trip entry whose equality and hash code depend only on poiId, so two entries for one POI are
 * equal.
 */
package com.velbevik.model;

public class TripItem {
    public int day;
    public String description;
    public String name;
    public int poiId;
    public int sortOrder;

    public int status;

    public boolean equals(final Object o) {
        return o instanceof TripItem && this.poiId == ((TripItem)o).poiId;
    }

    public int hashCode() {
        return poiId;
    }
}
