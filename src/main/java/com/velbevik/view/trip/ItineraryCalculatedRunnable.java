/*
 * Runs on the UI thread once itinerary generation ends. It closes the wait dialog and, unless the
 * user cancelled, records the creation and either opens the trip or closes the Genius screen with
 * RESULT_OK.
 */
package com.velbevik.view.trip;

import android.app.Activity;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.AccommodationType;
import com.velbevik.itinerary.ItineraryBuilder;
import com.velbevik.session.AppState;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;

final class ItineraryCalculatedRunnable implements Runnable {
    final TripGeniusActivity activity;

    ItineraryCalculatedRunnable(TripGeniusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(!this.activity.isFinishing()) {
            AlertDialogFragment.dismissExisting(this.activity.getSupportFragmentManager(), AlertDialogFragment.class.toString());
            // Set by TripGeniusActivity when the wait dialog is closed or actioned; a cancelled
            // run leaves the screen open.
            if(!ItineraryBuilder.cancelled) {
                this.activity.checkAccess("Itinerary", "create", "Genius", true);
                if(AppState.getInstance().accommodationType == AccommodationType.ACCOMODATION_GENIUS) {
                    // Cleared before navigating so the Genius accommodation path is taken once.
                    AppState.getInstance().accommodationType = null;
                    GuideNavigator.getInstance().openTrip(this.activity, true);
                } else {
                    this.activity.setResult(Activity.RESULT_OK);
                    this.activity.finish();
                }

            }
        }
    }
}
