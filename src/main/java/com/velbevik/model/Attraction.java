package com.velbevik.model;

/**
 * A place watched by a geofence; its handle is the geofence's request id.
 */
public final class Attraction extends org.mapsforge.a.a.a_2 {
    public final int id;

    public Attraction(int id, double latitude, double longitude) {
        super(latitude, longitude);
        this.id = id;
    }

    public final String getHandle() {
        return String.valueOf(id);
    }
}
