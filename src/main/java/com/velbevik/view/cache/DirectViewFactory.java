/*
 * Builds one header view per item type for a RecyclerView through the ActivityListener's header
 * ViewHolder methods, then measures it and lays it out by hand so it has a size and bounds without
 * being added to the list. The first call for a type binds the given position and caches the view.
 * Later calls for that type return the same view unchanged, whatever position they pass.
 */
package com.velbevik.view.cache;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.adapter.header.ActivityListener;

public final class DirectViewFactory implements ViewFactory {
    /**
     * Keyed by itemType widened to long.
     */
    private final LongSparseArray<View> viewCache = new LongSparseArray<>();
    private final ActivityListener adapter;

    public DirectViewFactory(ActivityListener activityListener) {
        adapter = activityListener;
    }

    @Override
    public final View createView(RecyclerView recyclerView, int itemType, int position) {
        View itemView = viewCache.get(itemType);
        if (itemView == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(recyclerView);
            adapter.onBindHeaderViewHolder(holder, position);
            itemView = holder.itemView;
            // Without params the view gets a width that matches the parent and a height that wraps
            // its content. Example: a 1080 px wide RecyclerView with 16 px padding on each side
            // gives an exact width of 1048.
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
            // The width is fixed to the RecyclerView width minus horizontal padding, and the height
            // grows to fit the content.
            itemView.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY), recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(), itemView.getLayoutParams().width), ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.UNSPECIFIED), recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(), itemView.getLayoutParams().height));
            // Places the view at the origin at its measured size so its bounds are set.
            itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
            viewCache.put(itemType, itemView);
        }
        return itemView;
    }
}
