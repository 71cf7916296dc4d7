package com.velbevik.view.fragment.dialog;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.view.adapter.base.ActivityListener;

/**
 * Gives non-header items a bottom margin and zero side insets; position 0 also gets a top margin.
 */
final class SpacingDecoration extends android.support.v7.widget.cl {
	
	final RecyclerLoaderDialogFragment fragment;
	final int margin;

	SpacingDecoration(final RecyclerLoaderDialogFragment fragment, final int margin) {
		this.fragment = fragment;
		this.margin = margin;
	}

	@Override
	public final void a(Rect outRect, View view, RecyclerView parent) {
		final int itemPosition = RecyclerView.e(view);
		final android.support.v7.widget.cd adapter = parent.a();
		// Adapters not implementing ActivityListener have no header rows, so every item is spaced.
		if ( !(adapter instanceof ActivityListener) || !((ActivityListener) adapter).isHeaderPosition(itemPosition) ) {
			outRect.bottom = margin;
			outRect.left = 0;
			outRect.right = 0;
			if (itemPosition == 0) {
				outRect.top = margin;
			}
		}
	}
}
