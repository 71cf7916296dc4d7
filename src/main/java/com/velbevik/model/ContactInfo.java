package com.velbevik.model;

/**
 * The ways to contact a place for a booking.
 */
public final class ContactInfo {
    public String email;
    public String phone;
    public String website;
}
