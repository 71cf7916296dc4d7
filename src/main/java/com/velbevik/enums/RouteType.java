package com.velbevik.enums;

/**
 * What a map screen shows. value is the number kept in the map mode preference and in the
 * "com.velbevik.map.mode" extra; -1 there means no mode.
 */
public enum RouteType {
    EXPLORATION(0),
    ROUTAGE(1),
    STREETS(2),
    LOCATE_POI(3),
    LOCATE_POI_PICTURE(4),
    LOCATE_POI_PICTURE_EXPLORATION(5),
    LOCATE_POI_TRIP_JOURNAL(6),
    TRIP_JOURNAL(7),
    LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_PLACE(8),
    LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME(9);

    public final int value;

    RouteType(int value) {
        this.value = value;
    }

    /**
     * @return the type kept under value, or null when value names none
     */
    public static RouteType fromValue(int value) {
        for (RouteType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
