package com.velbevik.view.fragment;

/**
 * Callback receiving a trip id.
 */
public interface OnTripSelectedListener {

    /**
     * The delete handlers pass the fragment's tripId here.
     */
    public void onTripSelected(long tripIndex);

}
