/*
 * Holds text details for one POI (opening hours, pricing, contact and transport) plus its ids, and
 * turns them into a JSON string. The text fields start as empty strings, so they are written as ""
 * rather than dropped.
 */
package com.velbevik.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class PoiDetails {
    public String contactInfos;
    public String iphonePoiId;
    public String openingHours;
    public int poiId;
    public String pricingInfos;
    public String transportInfos;

    public PoiDetails() {
        super();
        this.pricingInfos = "";
        this.contactInfos = "";
        this.transportInfos = "";
        this.openingHours = "";
    }

    public final String toJson() {
        final JSONObject jsonObject = new JSONObject();
        // Stays null if any put throws, so the method then returns null.
        String json = null;
        try {
            jsonObject.put("pricing_infos", this.pricingInfos);
            jsonObject.put("contact_infos", this.contactInfos);
            jsonObject.put("transport_infos", this.transportInfos);
            // org.json drops a key put with null, so iphone_poi_id is absent while iphonePoiId is
            // unset.
            jsonObject.put("iphone_poi_id", this.iphonePoiId);
            jsonObject.put("opening_hours", this.openingHours);
            jsonObject.put("poi_id", this.poiId);
            json = jsonObject.toString();
        }
        catch (JSONException ex) {}
        return json;
    }
}
