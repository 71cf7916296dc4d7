/*
 * Callbacks for three flight search events: requested, results found and cleared.
 */
package com.velbevik.view.fragment.flight;

public interface FlightActionListener {
    void onSearchRequested2();
    void onFlightsFound();
    void onSearchCleared();
}
