package com.velbevik.view.fragment.poi;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning true claims every event, including ACTION_DOWN, so this view receives the rest of each
 * gesture.
 */
final class TouchBlocker implements View.OnTouchListener {

    final PoiPagerFragment fragment;

    TouchBlocker(final PoiPagerFragment fragment) {
        this.fragment = fragment;
    }

    // Consumes every touch so it does not reach the views below
    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        return true;
    }

}
