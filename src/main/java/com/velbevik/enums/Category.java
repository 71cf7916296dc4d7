package com.velbevik.enums;

/**
 * The period of a trip day that a visit is planned in. value is the visit's period type
 * (ZVISIT.zperiodType); startHour and endHour bound the period's hours; the selectable periods
 * share a day's stops when an itinerary is regrouped, at most maxCount each (-1: no limit).
 */
public enum Category {
    ALL(0, 0, 24, false, -1),
    MORNING(1, 8, 12, true, -1),
    AFTERNOON(2, 12, 18, true, -1),
    DAY(3, 8, 18, false, -1),
    ACCOMMODATION(4, 0, 24, false, -1);

    public final int value;
    public final int startHour;
    public final int endHour;
    public final boolean selectable;
    public final int maxCount;

    Category(int value, int startHour, int endHour, boolean selectable, int maxCount) {
        this.value = value;
        this.startHour = startHour;
        this.endHour = endHour;
        this.selectable = selectable;
        this.maxCount = maxCount;
    }

    /**
     * @return the period of that period type, or null when there is none
     */
    public static Category fromValue(int value) {
        for (Category category : values()) {
            if (category.value == value) {
                return category;
            }
        }
        return null;
    }
}
