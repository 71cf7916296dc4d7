/*
 * Geo point built on TimedGeoPoint that carries one entry's name, legend, ordering, suggestion and
 * sharing flags, timestamps, and server, user and trip ids. It can be built empty, from a
 * MapMarker or from a Poi. Each constructor sets the same defaults, and the last two then copy
 * position and ids. useCurrentLocation and setCoordinates overwrite the position, and toJson
 * builds the JSON form with one of three id keys.
 */
package com.velbevik.model;

import android.location.Location;

import com.velbevik.location.LocationProvider;

import org.json.JSONException;
import org.json.JSONObject;

public final class PoiItem extends TimedGeoPoint {
    public int position;
    public boolean isFavorite;
    public String subtitle;
    public String name;
    public String mediaPath;
    public int rowId;
    public int mtripId;
    public String legend;
    public String address;
    public String phone;
    public double score;
    public int category;
    public long createdAt;
    public long updatedAt;
    public int attractionId;
    public boolean alreadySuggested;
    public boolean isActive;
    public int serverId;
    public boolean isSuggest;
    public boolean shouldShareOnFacebook;
    public long sharedAt;
    public boolean isDeleted;
    public int userId;
    public long lastSyncedAt;
    public int datePicture;
    public int tripId;
    public double imageUpdatedAt;
    public boolean isPending;

    public PoiItem() {
        super();
        this.position = 0;
        this.mtripId = 0;
        this.category = 0;
        // -1 marks no attraction until the MapMarker or Poi constructor overwrites it.
        this.attractionId = -1;
        this.alreadySuggested = false;
        this.isActive = true;
        this.isSuggest = false;
        this.shouldShareOnFacebook = false;
    }

    public PoiItem(final MapMarker mapMarker) {
        super(mapMarker.getLatitude(), mapMarker.getLongitude());
        this.position = 0;
        this.mtripId = 0;
        this.category = 0;
        this.attractionId = -1;
        this.alreadySuggested = false;
        this.isActive = true;
        this.isSuggest = false;
        this.shouldShareOnFacebook = false;
        // The marker's kind fills both rowId and attractionId, and its source becomes the name.
        this.rowId = mapMarker.kind;
        this.attractionId = mapMarker.kind;
        this.name = mapMarker.source;
    }

    public PoiItem(final Poi poi) {
        super(poi.getLatitude(), poi.getLongitude());
        this.position = 0;
        this.mtripId = 0;
        this.category = 0;
        this.attractionId = -1;
        this.alreadySuggested = false;
        this.isActive = true;
        this.isSuggest = false;
        this.shouldShareOnFacebook = false;
        // The Poi's dbId becomes attractionId and its imageUrl becomes the name.
        this.attractionId = poi.dbId;
        this.name = poi.imageUrl;
    }

    public final void useCurrentLocation() {
        final Location location = LocationProvider.getInstance().getLastLocation();
        // Without a last known location, the current coordinates are kept.
        if (location != null) {
            this.setLatitude(location.getLatitude());
            this.setLongitude(location.getLongitude());
        }
    }

    public final void setCoordinates(final org.mapsforge.a.a.a_2 geoPoint) {
        this.setLatitude(geoPoint.getLatitude());
        this.setLongitude(geoPoint.getLongitude());
    }

    public final String toString() {
        // Joins rowId, name, attractionId and mtripId, e.g. "12 |zimagefilename: a.jpg |
        // zattraction : 5 | zidmtrip: 0".
        return this.rowId + " |zimagefilename: " + this.name + " | zattraction : " + this.attractionId + " | zidmtrip: " + this.mtripId;
    }

    /**
     * Exactly one id key is written: poi_id when poiId > 0, else user_poi_id when userPoiId > 0, else
     * poi_local_id with localId. Returns null on any JSONException, so callers must handle null.
     */
    public final JSONObject toJson(final int poiId, final int userPoiId, final String localId) {
        JSONObject jsonObject;
        // org.json's put returns the same object, so put and jsonObject stay one instance and the
        // catch can null the result.
        JSONObject put = jsonObject = new JSONObject();
        try {
            if (poiId > 0) {
                put = put.put("poi_id", poiId);
            } else if (userPoiId > 0) {
                put = put.put("user_poi_id", userPoiId);
            } else {
                put = put.put("poi_local_id", localId);
            }
            put.put("name", this.name);
            put.put("shared_at", this.sharedAt);
            put.put("updated", this.updatedAt);
            put.put("created_at", this.createdAt);
            put.put("date_picture", this.datePicture);
            put.put("legend", this.legend);
            // Coordinates are written only when hasLocation reports a position.
            if (this.hasLocation()) {
                put.put("latitude", this.getLatitude());
                put.put("longitude", this.getLongitude());
            }
            // user_id is left out unless the user id is positive.
            if (this.userId > 0) {
                put.put("user_id", this.userId);
            }
            put.put("isSuggest", this.isSuggest);
            put.put("alreadySuggested", this.alreadySuggested);
            // The item at position 0 is flagged as the main one.
            put.put("is_main", this.position == 0);
            put.put("position", this.position);
            put.put("shouldShareOnFacebook", this.shouldShareOnFacebook);
            put.put("is_active", this.isActive);
            // serverId goes under "id" and is 0 when never set.
            put.put("id", this.serverId);
            put.put("alreadySuggested", this.alreadySuggested);
        }
        catch (JSONException ex) {
            jsonObject = null;
        }
        return jsonObject;
    }
}
