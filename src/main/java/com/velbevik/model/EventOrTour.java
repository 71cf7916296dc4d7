package com.velbevik.model;

public final class EventOrTour {
    public int categoryId;
    public boolean isVisible;
    public String imageUrl;
    public boolean isPublic;
    public String type;
    public int sortIndex;
    public boolean isActive;
    public boolean isPromoted;
    public String title;

    /**
     * The type check is case-insensitive. A null type is neither an event nor a tour.
     */
    public final boolean isEvent() {
        return "event".equalsIgnoreCase(this.type);
    }

    public final boolean isTour() {
        return "tour".equalsIgnoreCase(this.type);
    }

    /**
     * True only for this exact category id.
     */
    public final boolean isSpecialEvent() {
        return this.categoryId == 900001;
    }
}
