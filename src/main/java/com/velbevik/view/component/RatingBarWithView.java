package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RatingBarWithView extends LinearLayout {

	public RatingBarWithView(Context context) {
		super(context);
	}

	public RatingBarWithView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
