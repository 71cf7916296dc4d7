/*
 * Gives a LinearLayout one GradientDrawable with rounded corners as its background, and routes
 * colour changes to that drawable.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velbevik.util.AppUtils;

/**
 * LinearLayout on a ground with rounded corners; setBackgroundColor changes the ground's colour
 * and keeps the corners.
 */
public class RoundedBkgLinearLayout extends LinearLayout {

	private final GradientDrawable ground = new GradientDrawable();

	public RoundedBkgLinearLayout(Context context) {
		super(context);
		init();
	}

	public RoundedBkgLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		ground.setCornerRadius(AppUtils.dpToPx(8, getResources().getDisplayMetrics()));
		setBackground(ground);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Recolouring the drawable, without calling super, keeps the corner radius, which a plain
		// colour background would lose.
		ground.setColor(color);
		invalidate();
	}
}
