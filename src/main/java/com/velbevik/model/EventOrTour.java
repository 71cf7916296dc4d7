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
    public String code;
    public String description;
    public int parentId;
    public boolean enabled;
    public boolean hidden;
    public boolean selected;
    public boolean showPictures;
    public boolean showRating;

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
    /**
     * The guide lists this subject only while it is active and visible.
     */
    public final boolean isGuideAvailable() {
        return this.isActive && this.isVisible;
    }

    /**
     * Rows may show their own picture while the subject is enabled.
     */
    public final boolean isPictureEnabled() {
        return this.enabled;
    }

    public final boolean isSpecialEvent() {
        return this.categoryId == 900001;
    }
}
