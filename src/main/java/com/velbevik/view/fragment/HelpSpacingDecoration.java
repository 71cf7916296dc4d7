package com.velbevik.view.fragment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Help list spacing. Each row gets the margin below it and no side inset.
 */
final class HelpSpacingDecoration extends RecyclerView.ItemDecoration
{
    final int margin;
    final MorePanelHelpFragment fragment;
    
    HelpSpacingDecoration(final MorePanelHelpFragment fragment, final int margin) {
        this.fragment = fragment;
        this.margin = margin;
    }
    
    @Override
    public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView recyclerView, final RecyclerView.State state) {
        outRect.bottom = this.margin;
        outRect.left = 0;
        outRect.right = 0;
        // The top margin is added only when getChildAdapterPosition returns 0 for the view, so the first
        // row has space above it as well.
        if (recyclerView.getChildAdapterPosition(view) == 0) {
            outRect.top = this.margin;
        }
    }
}
