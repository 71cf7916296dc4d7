/*
 * Adds vertical spacing to list items: each non-header item gets the margin below it, the first
 * item also gets it above, and side insets are zero. A row counts as a header only when the
 * adapter implements ActivityListener and reports that position as a header.
 */
package com.velbevik.view.fragment.dialog;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.view.adapter.header.ActivityListener;

final class SpacingDecoration extends RecyclerView.ItemDecoration {
	
	final RecyclerLoaderDialogFragment fragment;
	final int margin;

	SpacingDecoration(final RecyclerLoaderDialogFragment fragment, final int margin) {
		this.fragment = fragment;
		this.margin = margin;
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		final int itemPosition = parent.getChildAdapterPosition(view);
		final RecyclerView.Adapter adapter = parent.getAdapter();
		if ( !(adapter instanceof ActivityListener) || !((ActivityListener) adapter).isHeader(itemPosition) ) {
			outRect.bottom = margin;
			outRect.left = 0;
			outRect.right = 0;
			if (itemPosition == 0) {
				outRect.top = margin;
			}
		}
	}
}
