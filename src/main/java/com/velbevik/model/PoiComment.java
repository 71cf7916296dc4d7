package com.velbevik.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class PoiComment {
    public String author;
    public String poiName;
    public int poiId;
    public boolean visible;
    public Date createdOn;
    public int poiLocalId;
    public float rating;
    public String text;

    /**
     * poi_id carries poiLocalId, not poiId, and iphonePoiId goes under iphone_poi_id. A JSONException is
     * swallowed, so the string can lack the keys after the failing put.
     */
    public final String toJson(final String iphonePoiId) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("poi_id", this.poiLocalId);
            jsonObject.put("name", this.poiName);
            jsonObject.put("text", this.text);
            jsonObject.put("iphone_poi_id", iphonePoiId);
        }
        catch (JSONException ex) {}
        return jsonObject.toString();
    }
}
