/*
 * Copies a place-search result into plain fields: its name, address and phone as strings, and its
 * latitude and longitude as a map point.
 */
package com.velbevik.model;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * A place picked from the place search, to be added to the trip.
 */
public final class Trip {
    public String id;
    public String type;
    public String name;
    public String address;
    public String phone;
    public org.mapsforge.a.a.a_2 location;

    public Trip(Place place) {
        // Each text field stays null when the place gives none, since calling toString on null
        // would throw.
        name = place.getName() != null ? place.getName().toString() : null;
        address = place.getAddress() != null ? place.getAddress().toString() : null;
        phone = place.getPhoneNumber() != null ? place.getPhoneNumber().toString() : null;
        LatLng latLng = place.getLatLng();
        // A place without coordinates leaves location null.
        if (latLng != null) {
            location = new org.mapsforge.a.a.a_2(latLng.latitude, latLng.longitude);
        }
    }
}
