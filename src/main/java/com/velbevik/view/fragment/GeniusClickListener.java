/*
 * Click handler for the genius view that asks GuideNavigator to open the trip-genius screen for a
 * result on behalf of the owning fragment.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.GuideNavigator;

final class GeniusClickListener implements View.OnClickListener {
    final TripPagerFragment owner;

    GeniusClickListener(final TripPagerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        GuideNavigator.getInstance();
        GuideNavigator.openTripGeniusForResult(owner);
    }
}
