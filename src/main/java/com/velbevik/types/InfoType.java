package com.velbevik.types;

/**
 * The kind of information on a place page that a dialog shows or a user's correction is filed
 * under. value is the dialog's request code and the report's info type.
 */
public enum InfoType {
    CONTACT_INFOS(1),
    OPENING_HOURS(2),
    PRICING_INFOS(3),
    TRANSPORT_INFOS(4);

    public final int value;

    InfoType(int value) {
        this.value = value;
    }
}
