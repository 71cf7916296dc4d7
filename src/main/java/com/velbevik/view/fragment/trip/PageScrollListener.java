package com.velbevik.view.fragment.trip;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.cr;

/**
 * On each scroll state change it only looks up the trip host and leaves the result unused.
 */
final class PageScrollListener extends cr {
    final TripPagerFragment outer;

    PageScrollListener(TripPagerFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void a(final RecyclerView recyclerView, final int newState) {
        super.a(recyclerView, newState);

        outer.getTripHost();
    }
}
