/*
 * Unchecks the in-trip toggle on the UI thread after addPoiToTrip removed the poi's visit, unless
 * the toggle was released or the activity is gone.
 */
package com.velbevik.view.poi;

final class HideInTripRunnable implements Runnable {

    final PoiDetailFragment owner;

    HideInTripRunnable(PoiDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if(owner.inTripToggle!= null && !owner.isActivityGone()) {
            owner.inTripToggle.setChecked(false);
        }
    }
}
