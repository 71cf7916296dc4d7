/*
 * Filter for one tag, with a set of feature flags and an enabled switch; the methods test the
 * flags together and match the tag name.
 */
package com.velbevik.model;

public final class PoiFilter {
    public boolean hasRestaurant;
    public boolean hasWheelchairAccess;
    public boolean isOpen;
    public boolean hasParking;
    public boolean hasInfo;
    public boolean hasToilets;
    public boolean isFreeEntry;
    public boolean isIndoor;
    public boolean isOutdoor;
    public boolean isKidFriendly;
    public boolean hasPhoto;
    public boolean isPetFriendly;
    public boolean hasRating;
    public boolean hasReviews;
    public boolean isEnabled;
    public String tagName;

    public PoiFilter(final String tagName, final boolean isEnabled) {
        super();
        this.tagName = tagName;
        this.isEnabled = isEnabled;
    }

    public final boolean matchesAll() {
        // True only when all fourteen feature flags are set; isEnabled and tagName are not
        // checked.
        return this.hasRestaurant && this.hasWheelchairAccess && this.isOpen && this.hasParking && this.hasInfo && this.hasToilets && this.isFreeEntry && this.isKidFriendly && this.hasPhoto && this.hasRating && this.hasReviews && this.isIndoor && this.isOutdoor && this.isPetFriendly;
    }

    public final boolean isIncomplete() {
        // True when any one of restaurant, info, photo or rating is off; the other flags do not
        // matter here.
        return !this.hasRestaurant || !this.hasInfo || !this.hasPhoto || !this.hasRating;
    }

    public final boolean isGhostCity() {
        // Compares ignoring case, and a null tagName gives false.
        return "ghost_city".equalsIgnoreCase(this.tagName);
    }
}
