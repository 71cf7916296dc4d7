package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.widget.NestedScrollView;

public class NestedScrollViewParallaxAnim extends NestedScrollView {

	public NestedScrollViewParallaxAnim(Context context) {
		super(context);
	}

	public NestedScrollViewParallaxAnim(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
