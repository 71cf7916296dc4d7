/*
 * One rating value for a POI, serialized to a JSON string.
 */
package com.velbevik.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Rating {
    public int poiId;
    public float value;

    public final String toJson(final String iphonePoiId) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("value", this.value);
            jsonObject.put("poi_id", this.poiId);
            jsonObject.put("iphone_poi_id", iphonePoiId);
            // Returns null on a JSONException, and a null iphonePoiId leaves its key out.
            return jsonObject.toString();
        }
        catch (JSONException ex) {
            return null;
        }
    }
}
