/*
 * Map marker holding display and source data on top of a TimedGeoPoint position. It is built blank
 * for a type, from a Poi, or as a copy of another marker, and each path fills a different subset
 * of fields.
 */
package com.velbevik.model;

import android.graphics.Bitmap;

import java.util.Date;

import com.velbevik.util.AppUtils2;

/**
 * Map item extending {@code TimedGeoPoint} with display attributes.
 */
public final class MapMarker extends TimedGeoPoint
{
    public    String     iconName  = "";

    //User-visible label of map item
    public    String     label     = "";

    public    String     heading   = "";

    public    String     source    = "";

    public    int        colorIndex= -1;

    //Compared in equals()
    public    int        kind;

    public    int        sourceId;

    public    Bitmap     icon;

    public    Date       timestamp;

    public    int        index;

    public    int        rank = -1;

    public    int        priority = -1;

    /**
     * Each new instance calls AppUtils2 for both default values.
     */
    public    String     primaryColor = AppUtils2.newLocalAltId();

    /**
     * Generated at construction, then replaced by poi.externalId or the source marker's value in
     * the other constructors; a null poi or marker keeps the generated value.
     */
    public    String     secondaryColor = AppUtils2.newApoiId();

    public    String     owner;

    public    int        groupId = -1;

    public    String     separator = "_";

    public    boolean    selected;

    public    int        flags = 0;

    public    int        type;

    public MapMarker(int type)
    {
        this.type = type;
    }

    public MapMarker(Poi poi, int type)
    {
        this(type);

        // A null poi leaves only type set and the field defaults.
        if(poi != null)
        {
            this.sourceId = poi.subjectId;
            this.setLatitude(poi.getLatitude());
            this.setLongitude(poi.getLongitude());
            this.secondaryColor = poi.externalId;
            this.rank = poi.poiId;
            this.heading = poi.name;
            this.owner = poi.region;
            this.index = poi.categoryId;
            this.priority = poi.serverId;

            // E.g. imageUrl "pic.png" becomes "local_pic.png", while a null URL or one already
            // starting with "local" is kept as it is.
            if(poi.imageUrl != null && !poi.imageUrl.startsWith("local"))
                this.source = "local_" + poi.imageUrl;
            else
                this.source = poi.imageUrl;

            this.separator = poi.extra;
        }
    }
    
    /**
     * @param marker - item to copy marker information from
     */
    public MapMarker(MapMarker marker)
    {
        // Copies position and descriptive fields into a type-1 marker; sourceId becomes 900002
        // unless the source has a positive one. label, kind, icon, primaryColor, priority and
        // separator keep their defaults.
        this(1);

        if(marker != null)
        {
            this.sourceId = 900002;
            this.setLatitude(marker.getLatitude());
            this.setLongitude(marker.getLongitude());
            this.secondaryColor = marker.secondaryColor;
            this.rank = marker.rank;
            this.heading = marker.heading;
            this.owner = marker.owner;
            this.index = marker.index;
            this.source = marker.source;

            if(marker.sourceId > 0)
                this.sourceId = marker.sourceId;
        }
    }

    public final boolean hasLabel()
    {
        return this.label != null && this.label.length() > 0;
    }

    @Override
    public final boolean equals(Object object)
    {
        if (object == null || !(object instanceof MapMarker))
            return false;

        MapMarker marker = (MapMarker)object;
        // Only kind is compared, so markers at different places with the same kind count as equal
        // in contains, indexOf or remove.
        return marker.kind == this.kind;
    }
}
