package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * Five stars to tap for a rating. The selection is the index of the last lit star, 0 to 4, or -1
 * when no star is lit; tapping a star lights it and those before it.
 */
public class RatingBarWithView extends LinearLayout implements View.OnClickListener {

	public static final int STARS = 5;

	private final TextView[] stars = new TextView[STARS];
	private float selectedRating = -1;

	public RatingBarWithView(Context context) {
		super(context);
		init(context);
	}

	public RatingBarWithView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		for (int i = 0; i < STARS; i++) {
			final TextView star = new TextView(context);
			star.setText("\u2605");
			star.setTextSize(32);
			star.setPadding(8, 0, 8, 0);
			star.setTag(Integer.valueOf(i));
			star.setOnClickListener(this);
			stars[i] = star;
			addView(star);
		}
		show();
	}

	@Override
	public void onClick(View view) {
		setSelectedRating(((Integer) view.getTag()).intValue());
	}

	public float getSelectedRating() {
		return selectedRating;
	}

	/** -1 (or less) clears the stars; the value is kept within -1 to 4. */
	public void setSelectedRating(float rating) {
		selectedRating = Math.max(-1, Math.min(STARS - 1, rating));
		show();
	}

	public void setSelectedRating(int rating) {
		setSelectedRating((float) rating);
	}

	private void show() {
		final int lit = isInEditMode() ? 0xFFFFC107 : AppUtils.getColor(getContext(), R.color.mainColor);
		final int off = isInEditMode() ? 0xFFCCCCCC : AppUtils.getColor(getContext(), R.color.lightGreyColor);
		for (int i = 0; i < STARS; i++)
			stars[i].setTextColor(i <= selectedRating ? lit : off);
	}
}
