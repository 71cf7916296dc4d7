/*
 * Touch handler for the second search toggle. It moves the search pager to page 1 and stores
 * KY_IS_POI_SEARCH as false, so SearchFragment reopens on that page.
 */
package com.velbevik.view.fragment;

import android.view.MotionEvent;
import android.view.View;

final class StreetSearchTouchListener implements View.OnTouchListener
{
    final SearchFragment fragment;
    
    StreetSearchTouchListener(final SearchFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        this.fragment.pager.setCurrentItem(1);
        this.fragment.preferences.setBoolean("KY_IS_POI_SEARCH", false);
        // Returning true consumes the touch.
        return true;
    }
}
