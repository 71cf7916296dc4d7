/*
 * Adds vertical spacing between trip list rows: every row gets the spacing below it and none at
 * the sides.
 */
package com.velbevik.view.fragment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class SpacingDecoration extends RecyclerView.ItemDecoration {
	
	final int spacing;
	
	SpacingDecoration(TripListFragment fragment,int spacing){
		this.fragment = fragment;
		this.spacing = spacing;
	}
	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Rows after the first share the gap left below the row above, so with spacing 16 each gap
		// is 16 pixels, not 32.
		outRect.bottom = spacing;
		outRect.left = 0;
		outRect.right = 0;
		// only the first item gets a top margin
		if(parent.getChildAdapterPosition(view)==0){
			outRect.top = spacing;
		}
	}
	
	
	final TripListFragment fragment;
}
