package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewParallaxAnim extends ScrollView {

	public ScrollViewParallaxAnim(Context context) {
		super(context);
	}

	public ScrollViewParallaxAnim(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
