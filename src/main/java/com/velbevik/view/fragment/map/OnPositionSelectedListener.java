package com.velbevik.view.fragment.map;

/**
 * Interface implemented by any party that wants to get the position picked
 * in the {@link PositionPickerDialogFragment}.
 */
public interface OnPositionSelectedListener {
    /**
     * Called with the latitude and longitude picked on the map.
     */
    void onLatLngPicked(double latitude, double longitude);
}
