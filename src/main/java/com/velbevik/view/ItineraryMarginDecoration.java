/*
 * Gives each itinerary row a bottom gap of the given pixel margin and no side gaps. Only the row
 * at adapter position 0 also gets the margin on top, which spaces the list from its upper edge.
 */
package com.velbevik.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class ItineraryMarginDecoration extends RecyclerView.ItemDecoration {

	final GuideSuggestedItineraryActivity activity;

	final int margin;

	ItineraryMarginDecoration(GuideSuggestedItineraryActivity activity, int margin) {

		super();
		this.activity = activity;
		this.margin = margin;
	}

	@Override
	public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerview, RecyclerView.State state) {

		rect.bottom = margin;
		rect.left = 0;

		rect.right = 0;
		int position = recyclerview.getChildAdapterPosition(view);
		if (position == 0) rect.top = margin;

	}

}
