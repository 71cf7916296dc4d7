package com.velbevik.enums;

/**
 * Why the guide browser list is open: plain guide browsing, choosing the trip's accommodation
 * (from the trip or from trip genius), adding places to the trip, or the favourite list. Its
 * name keys the stored subject of each list.
 */
public enum AccommodationType {
    GUIDE,
    ACCOMODATION,
    ACCOMODATION_GENIUS,
    ADD_TO_MY_TRIP,
    ADD_TO_MY_TRIP_FROM_FAVORITE,
    FAVORITE_LIST
}
