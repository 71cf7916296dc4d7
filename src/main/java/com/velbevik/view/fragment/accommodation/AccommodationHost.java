/*
 * Host callbacks for an accommodation being added, updated or deleted.
 */
package com.velbevik.view.fragment.accommodation;

public interface AccommodationHost {
    void onAccommodationAdded();
    void onAccommodationUpdated();
    void onAccommodationDeleted();
}
