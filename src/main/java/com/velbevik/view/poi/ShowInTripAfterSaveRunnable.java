/*
 * Checks the in-trip toggle on the UI thread after addPoiToTrip saved a per-period visit, unless
 * the toggle was released or the activity is gone.
 */
package com.velbevik.view.poi;

final class ShowInTripAfterSaveRunnable implements Runnable {
    final PoiDetailFragment owner;
    ShowInTripAfterSaveRunnable(PoiDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if(owner.inTripToggle !=null && !owner.isActivityGone()) {
            owner.inTripToggle.setChecked(true);
        }
    }
}
