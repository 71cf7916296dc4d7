/*
 * Adds top offsets to section header rows by asking the shared CursorAdapterBase whether each
 * position is a header; only the top edge is ever set.
 */
package com.velbevik.view.recycler.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.view.component.adapter.CursorAdapterBase;

/**
 * Leaves the given space above every section header but the first, setting the sections apart.
 */
public final class SectionSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int spacing;
	private final CursorAdapterBase<?> adapter;

	public SectionSpacingDecoration(int spacing, CursorAdapterBase<?> adapter) {
		this.spacing = spacing;
		this.adapter = adapter;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		final int position = parent.getChildAdapterPosition(view);
		// position > 0 skips the first row, so a header at 0 sits flush; it also rules out
		// NO_POSITION, which is negative.
		if (position > 0 && position < adapter.getItemCount() && adapter.isHeader(position))
			outRect.set(0, spacing, 0, 0);
		else
			outRect.set(0, 0, 0, 0);
	}
}
