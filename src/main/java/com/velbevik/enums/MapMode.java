package com.velbevik.enums;

/**
 * What the locate-on-map screen picks a point for; passed by name in the "MODE_KEY" extra.
 */
public enum MapMode {
    ADD_A_PLACE,
    MODIFY_A_PLACE,
    LOCATION_ON_PICTURE,
    FOR_ROUTAGE_TRIP,
    FOR_ROUTAGE_POI_DETAIL
}
