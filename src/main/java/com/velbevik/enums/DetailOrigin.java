package com.velbevik.enums;

/**
 * Where the trip step dialog was opened from; passed by name in the "MODE_KEY" argument.
 */
public enum DetailOrigin {
    POI_DETAIL,
    TRIP
}
