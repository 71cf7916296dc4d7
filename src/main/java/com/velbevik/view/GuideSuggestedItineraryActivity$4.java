package com.velbevik.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.cl;
import android.view.View;

final class GuideSuggestedItineraryActivity$4 extends cl {

	final GuideSuggestedItineraryActivity activity;

	final int margin;

	GuideSuggestedItineraryActivity$4(GuideSuggestedItineraryActivity activity, int margin) {

		super();
		this.activity = activity;
		this.margin = margin;
	}

	/**
	 * Every row gets margin below it and no side insets. Only the row at position 0 also gets
	 * margin above, so gaps between rows are not doubled.
	 */
	@Override
	public final void a(Rect rect, View view, RecyclerView recyclerview) {

		rect.bottom = margin;
		rect.left = 0;

		rect.right = 0;
		int position = RecyclerView.e(view);
		if (position == 0) rect.top = margin;

	}

}
