/*
 * A RecyclerView that shows or hides an empty view through an adapter observer, reads the first
 * and last visible positions from linear or staggered grid layout managers, and keeps a
 * sticky-header flag that triggers a redraw when changed. setAdapter moves the observer from the
 * old adapter to the new one and refreshes the empty view, so an empty view set before or after
 * the adapter ends up matching the item count.
 */
package com.velbevik.view.component.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.velbevik.util.AppUtils;

public class StickyListHeadersRecyclerGridView extends RecyclerView {

    private View emptyView;
    private boolean stickyHeaders = true;
    /**
     * Passed as null, which makes StaggeredGridLayoutManager allocate a new array of span-count
     * size on each call.
     */
    private int[] positionBuffer;
    /**
     * Handles only the notifications that can change the item count; range-changed and move events
     * leave the empty view as it is.
     */
    private final RecyclerView.AdapterDataObserver scrollListener =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public final void onChanged() {
                    updateEmptyView();
                }

                @Override
                public final void onItemRangeRemoved(int i, int itemCount) {
                    updateEmptyView();
                }

                @Override
                public final void onItemRangeInserted(int i, int itemCount) {
                    updateEmptyView();
                }
            };

    public StickyListHeadersRecyclerGridView(Context context) {
        super(context);
    }

    public StickyListHeadersRecyclerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersRecyclerGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final int getFirstVisibleItemPosition() {
        try {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null) {
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    int[] first = ((StaggeredGridLayoutManager) layoutManager)
                            .findFirstVisibleItemPositions(positionBuffer);
                    // Only the first span's entry is returned. Any failure, a missing manager or
                    // another manager type gives 0, the same as a real top position.
                    return (first != null && first.length > 0) ? first[0] : 0;
                } else if (layoutManager instanceof LinearLayoutManager) {
                    return ((LinearLayoutManager) layoutManager)
                            .findFirstVisibleItemPosition();
                }
            }
        } catch (Exception ignored) { }
        return 0;
    }

    /**
     * Passes the position on only when it is below the value getItemCount() returns; otherwise nothing
     * happens.
     */
    public final void scrollToPositionSafe(int position) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null &&
                position < getLayoutManager().getItemCount())
            layoutManager.scrollToPosition(position);
    }

    public final int getLastVisibleItemPosition() {
        try {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null) {
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    int[] last = ((StaggeredGridLayoutManager) layoutManager)
                            .findLastVisibleItemPositions(positionBuffer);
                    // As above, only the first span's last visible position is used.
                    return (last != null && last.length > 0) ? last[0] : 0;
                } else if (layoutManager instanceof LinearLayoutManager) {
                    return ((LinearLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Set an empty view to be displayed whenever the adapter has no items.
     * The view is hidden first and then shown again if the current adapter
     * is empty.
     *
     * <code>
     *     recyclerView.setEmptyView(emptyTextView);
     * </code>
     *
     * @param view the empty view
     */
    public final void setEmptyView(View view) {
        this.emptyView = view;
        // view must not be null, or this line throws. Without an adapter, updateEmptyView does
        // nothing, so the view stays hidden until setAdapter runs.
        emptyView.setVisibility(View.GONE);
        updateEmptyView();
    }

    final void updateEmptyView() {
        // With no empty view or no adapter nothing changes.
        if (emptyView != null && getAdapter() != null) {
            boolean visible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setAdapter(RecyclerView.Adapter adapter) {
        try {
            final RecyclerView.Adapter currentAdapter = getAdapter();
            // Unregistering first keeps the old adapter from toggling the empty view after the
            // swap.
            if (currentAdapter != null)
                currentAdapter.unregisterAdapterDataObserver(scrollListener);
            super.setAdapter(adapter);
            if (adapter != null) {
                adapter.registerAdapterDataObserver(scrollListener);
            }
            updateEmptyView();
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /** Whether a header decoration pins the top section's header; on until turned off. */
    public final boolean isStickyHeaders() {
        return stickyHeaders;
    }

    public final void setStickyHeaders(boolean sticky) {
        this.stickyHeaders = sticky;
        // invalidate forces a redraw so the new flag is used on the next draw.
        invalidate();
    }

    public final void setStickyEnabled(boolean sticky) {
        setStickyHeaders(sticky);
    }

    /** Whether the list takes part in the nested scrolling of its parent (a collapsing bar). */
    public final void setScrollingEnabled(boolean enabled) {
        setNestedScrollingEnabled(enabled);
    }

    /** Lays the rows out again, e.g. after a new layout manager. */
    public final void refreshLayout() {
        // Marks the decoration offsets dirty so they are recomputed in the layout pass requested
        // next.
        invalidateItemDecorations();
        requestLayout();
    }

    /**
     * Same as refreshLayout.
     */
    public final void prepareLayout() {
        refreshLayout();
    }

    public final void resetScrollPosition() {
        // Jumps to the top without animation.
        scrollToPosition(0);
    }
}
