/*
 * Map point built on org.mapsforge.a.a.a_2 that adds POI display data: ids, titles, rating, zoom
 * and order.
 */
package com.velbevik.model;

public class PoiMarker extends org.mapsforge.a.a.a_2 {
    public float zoom;
    public int dayId;
    public String address;
    public boolean isFree;
    public int level;
    public int order;
    public int tripId;
    public String title;
    public String subtitle;
    public int poiId;
    public String iphoneId;
    public String imageName;
    public String category;
    public int position;
    public float rating;
    public boolean hasRating;

    public PoiMarker() {
    }

    public PoiMarker(final double latitude, final double longitude) {
        super(latitude, longitude);
    }

    public PoiMarker(final Poi poi) {
        // Passes the Poi to the superclass, then copies fields across: name to imageName, scale to
        // zoom, subjectId to tripId, subjectIconId to dayId, subjectName to iphoneId, enabled to
        // isFree and extra to address.
        super(poi);
        this.poiId = poi.dbId;
        this.imageName = poi.name;
        this.zoom = poi.scale;
        this.tripId = poi.subjectId;
        this.dayId = poi.subjectIconId;
        this.iphoneId = poi.subjectName;
        this.isFree = poi.enabled;
        this.address = poi.extra;
    }
}
