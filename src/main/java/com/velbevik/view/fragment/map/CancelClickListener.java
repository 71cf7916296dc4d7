/*
 * Forwards each click on the view it is attached to into the owning map fragment's onReset, which
 * cancels and clears the current route.
 */
package com.velbevik.view.fragment.map;

import android.view.View;

/**
 * Handles the click event on Cancel button
 *
 */
final class CancelClickListener implements View.OnClickListener {

    private final MapNavigationFragment owner;

    /**
     * Constructor
     */
    CancelClickListener(MapNavigationFragment mapNavigationFragment) {
        owner = mapNavigationFragment;
    }

    @Override
    public void onClick(View v) {
        owner.onReset();
    }

}
