/*
 * Checks the in-trip toggle on the UI thread after addPoiToTrip updated days for an accommodation
 * slot, unless the toggle was released or the activity is gone.
 */
package com.velbevik.view.poi;

final class ShowInTripRunnable implements Runnable {
    final PoiDetailFragment owner;
    ShowInTripRunnable(PoiDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if(owner.inTripToggle !=null && !owner.isActivityGone()) {
            owner.inTripToggle.setChecked(true);
        }
    }
}
