package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Icon on a square of its background colour: the height always equals the width.
 */
public class SquareColorIconTextView extends IconTextView {

	public SquareColorIconTextView(Context context) {
		super(context);
	}

	public SquareColorIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
