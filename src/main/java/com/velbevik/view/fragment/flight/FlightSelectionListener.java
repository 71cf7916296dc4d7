package com.velbevik.view.fragment.flight;

/**
 * Callback for a flight chosen by its code, and for a cleared selection.
 */
public interface FlightSelectionListener {

    void onFlightSelected(String code);
    void onSelectionCleared();

}
