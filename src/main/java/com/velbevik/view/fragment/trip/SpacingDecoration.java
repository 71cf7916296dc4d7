/*
 * Adds vertical spacing between list rows. Every row that is not a header gets spacing below it,
 * and adapter position 0 also gets spacing above it. Rows the adapter reports as headers get no
 * offset. An adapter that does not implement ActivityListener is treated as having no headers.
 */
package com.velbevik.view.fragment.trip;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.view.adapter.header.ActivityListener;

final class SpacingDecoration extends RecyclerView.ItemDecoration {
    final TripPagerFragment outer;
    final int spacing;

    SpacingDecoration(TripPagerFragment outer, int spacing) {
        this.outer = outer;
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final int itemPosition = parent.getChildAdapterPosition(view);
        final RecyclerView.Adapter adapter = parent.getAdapter();
        if (!(adapter instanceof ActivityListener) || !((ActivityListener) adapter).isHeader(itemPosition)) {
            outRect.bottom = spacing;
            outRect.left = 0;
            outRect.right = 0;

            if (itemPosition == 0) {
                outRect.top = spacing;
            }
        }
    }
}
