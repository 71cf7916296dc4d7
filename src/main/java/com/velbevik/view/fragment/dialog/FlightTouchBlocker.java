/*
 * Consumes every touch on the view it is attached to by returning true, so the view's own touch
 * handling never receives it.
 */
package com.velbevik.view.fragment.dialog;

import android.view.MotionEvent;
import android.view.View;

final class FlightTouchBlocker implements View.OnTouchListener {

    final VoyageDetailDialog dialog;

    FlightTouchBlocker(VoyageDetailDialog owner) {
        dialog = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
