/*
 * Touch handler for the first search toggle. It moves the search pager to page 0 and stores
 * KY_IS_POI_SEARCH as true, so SearchFragment reopens on that page.
 */
package com.velbevik.view.fragment;

import android.view.MotionEvent;
import android.view.View;

final class PoiSearchTouchListener implements View.OnTouchListener
{
    final SearchFragment fragment;
    
    PoiSearchTouchListener(final SearchFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        this.fragment.pager.setCurrentItem(0);
        this.fragment.preferences.setBoolean("KY_IS_POI_SEARCH", true);
        // Returning true consumes the touch.
        return true;
    }
}
