package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a rating out of five as a row of stars: a full star for each whole point, a half star
 * for a remainder of at least one half.
 */
public class RatingTextView extends TextView {

	public static final int MAX_RATING = 5;

	public RatingTextView(Context context) {
		super(context);
	}

	public RatingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With showEmpty the empty stars up to five are shown too, otherwise only the earned ones.
	 */
	public void setRating(float rating, boolean showEmpty) {
		final int full = Math.max(0, Math.min(MAX_RATING, (int) rating));
		final boolean half = full < MAX_RATING && rating - full >= 0.5f;
		final StringBuilder stars = new StringBuilder();
		for (int i = 0; i < full; i++)
			stars.append('\u2605');
		if (half)
			stars.append('\u00BD');
		if (showEmpty) {
			for (int i = full + (half ? 1 : 0); i < MAX_RATING; i++)
				stars.append('\u2606');
		}
		setText(stars.toString());
		setContentDescription(String.valueOf(rating));
	}

	public void setRating(double rating, boolean showEmpty) {
		setRating((float) rating, showEmpty);
	}
}
