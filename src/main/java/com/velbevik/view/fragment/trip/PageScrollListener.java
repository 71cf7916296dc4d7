/*
 * Scroll listener attached to the trip list; each scroll state change goes to the superclass and
 * then to a getTripHost lookup on the fragment.
 */
package com.velbevik.view.fragment.trip;

import android.support.v7.widget.RecyclerView;

final class PageScrollListener extends RecyclerView.OnScrollListener {
    final TripPagerFragment outer;

    PageScrollListener(TripPagerFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        outer.getTripHost();
    }
}
