package com.velbevik.view.fragment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row spacing for the More panel. Every row gets the margin below it and no side inset.
 */
final class MorePanelSpacingDecoration extends RecyclerView.ItemDecoration
{
    final int margin;
    final MorePanelFragment fragment;
    
    MorePanelSpacingDecoration(final MorePanelFragment fragment, final int margin) {
        this.fragment = fragment;
        this.margin = margin;
    }
    
    @Override
    public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView recyclerView, final RecyclerView.State state) {
        outRect.bottom = this.margin;
        outRect.left = 0;
        outRect.right = 0;
        // Only a view for which getChildAdapterPosition returns 0 also gets the margin on top. This way the
        // list opens with one gap and rows are never separated by two.
        if (recyclerView.getChildAdapterPosition(view) == 0) {
            outRect.top = this.margin;
        }
    }
}
