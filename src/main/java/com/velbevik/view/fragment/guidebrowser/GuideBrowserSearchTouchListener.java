/*
 * Opens the search of GuideBrowserFragment as soon as the search field is pressed.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.view.MotionEvent;
import android.view.View;

final class GuideBrowserSearchTouchListener implements View.OnTouchListener {
    final GuideBrowserFragment fragment;

    GuideBrowserSearchTouchListener(GuideBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.openSearch();
        }
        // Returning false leaves the touch unconsumed, so the field still handles it.
        return false;
    }
}
