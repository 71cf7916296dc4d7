/*
 * Builds and caches one measured, laid-out header view per item type for a RecyclerView through
 * the ActivityListener. Before binding, it walks back from the requested position to the nearest
 * header position. The first call for a type fixes that view, and later calls for the same type
 * return it unchanged.
 */
package com.velbevik.view.cache;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.adapter.header.ActivityListener;

public final class SearchingViewFactory implements ViewFactory {
    private final LongSparseArray<View> viewCache = new LongSparseArray<>();
    private final ActivityListener adapter;

    public SearchingViewFactory(ActivityListener activityListener) {
        adapter = activityListener;
    }

    @Override
    public final View createView(RecyclerView recyclerView, int itemType, int position) {
        View itemView = viewCache.get(itemType);
        if (itemView == null) {
            // walk back to the nearest position that has content
            int offset = 0;
            // Example: position 7 with a header at 3 stops at offset -4 and binds position 3; if
            // no header lies at or before the position, the walk stops at position 0 and binds
            // that.
            while (!adapter.isHeader(position + offset) && position + offset - 1 >= 0) {
                offset--;
            }
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(recyclerView);
            adapter.onBindHeaderViewHolder(holder, position + offset);
            itemView = holder.itemView;
            if (itemView.getLayoutParams() == null) {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the width matches the parent and
                // the height wraps the content.
                itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            }
            // Width is exact at the RecyclerView width minus horizontal padding, e.g. 1080 less 16
            // and 16 gives 1048, and the height is measured unbounded so it fits the content.
            itemView.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY), recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(), itemView.getLayoutParams().width), ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.UNSPECIFIED), recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(), itemView.getLayoutParams().height));
            itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
            // Stored and looked up by itemType, so a later call with the same itemType
            // reuses this view.
            viewCache.put(itemType, itemView);
        }
        return itemView;
    }
}
