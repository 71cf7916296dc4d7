/*
 * Computes row offsets from the shared CursorAdapterBase's view types on every layout pass; only
 * the bottom edge is ever set.
 */
package com.velbevik.view.recycler.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.view.component.adapter.CursorAdapterBase;

/**
 * Leaves the given space under every place row; header and footer rows get none.
 */
public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int spacing;
	private final CursorAdapterBase<?> adapter;

	public ItemSpacingDecoration(int spacing, CursorAdapterBase<?> adapter) {
		this.spacing = spacing;
		this.adapter = adapter;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		final int position = parent.getChildAdapterPosition(view);
		// NO_POSITION (a view being removed) and positions past the adapter's count are checked
		// first, so getItemViewType sees only valid positions; such rows get zero offset.
		if (position != RecyclerView.NO_POSITION && position < adapter.getItemCount()
				&& adapter.getItemViewType(position) != CursorAdapterBase.TYPE_HEADER
				&& adapter.getItemViewType(position) != CursorAdapterBase.TYPE_FOOTER)
			outRect.set(0, 0, 0, spacing);
		else
			outRect.set(0, 0, 0, 0);
	}
}
