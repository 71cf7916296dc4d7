/*
 * Spaces the geofence list rows: each row gets the margin below it, the first row also above, and
 * no side spacing.
 */
package com.velbevik.view.fragment.dialog;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class SpacingItemDecoration extends RecyclerView.ItemDecoration{

	final GeofenceSettingsFragment fragment;

	private final int margin;


	SpacingItemDecoration(GeofenceSettingsFragment fragment, int margin) {
		super();
		this.fragment = fragment;
		this.margin = margin;
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.bottom = margin;
		outRect.left = 0;
		outRect.right = 0;

		// Top spacing only for the first item
		if (parent.getChildAdapterPosition(view) == 0) {
			// With a margin of 16 px, rows sit 16 px apart and the first row 16 px below the top.
			outRect.top = margin;
		}
	}
}
