package com.velbevik.view.trip;

import android.view.View;

import com.velbevik.GuideNavigator;

/**
 * Offers the ways to pick the accommodation; selectItem handles the answer (list 1040).
 */
final class AccommodationClickListener implements View.OnClickListener {
    final TripGeniusActivity activity;

    AccommodationClickListener(TripGeniusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        GuideNavigator.showTripDialog(activity.getSupportFragmentManager());
    }
}
