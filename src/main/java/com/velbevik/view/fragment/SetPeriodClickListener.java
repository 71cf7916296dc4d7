/*
 * Click handler for the set-period view that shows the trip list dialog on the owning fragment's
 * child fragment manager.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.view.trip.TripListDialog;

final class SetPeriodClickListener implements View.OnClickListener {
    final TripPagerFragment owner;

    SetPeriodClickListener(final TripPagerFragment tripPagerFragment) {
        owner = tripPagerFragment;
    }

    @Override
    public void onClick(final View v) {
        GuideNavigator.getInstance();
        TripListDialog.show(owner.getChildFragmentManager());
    }
}
