package com.velbevik.model;

/**
 * A voyage's transport (flight, train, ...) as read from its extra values.
 */
public final class FlightInfo extends TripItem {
    public String transportType;
    public String transportNumber;
    public String companyLogoUrl;
    public String departureAirport;
    public String terminal;
    public String timeZoneRegionName;
    public String guideName;
    public boolean fromLayover;
    public boolean toLayover;

    public FlightInfo(int voyageId) {
        this.poiId = voyageId;
    }
}
