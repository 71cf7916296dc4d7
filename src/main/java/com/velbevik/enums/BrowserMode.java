package com.velbevik.enums;

/**
 * The list a place detail page was opened from, so that the page goes back to it and knows
 * whether it adds the place to the trip; MORE_PICTURE when opened from a picture.
 */
public enum BrowserMode {
    GUIDE_BROWSER,
    GUIDE_BROWSER_ACCO,
    GUIDE_BROWSER_ADD_TO_MY_TRIP,
    GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE,
    GUIDE_BROWSER_FAVORITE,
    MORE_PICTURE
}
