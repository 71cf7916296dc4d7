package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Full-screen picture that zooms with a pinch or a double tap and pans when zoomed: the served
 * ImageViewTouch under the name the layouts use.
 */
public class ZoomableImageView extends ImageViewTouch {

	public ZoomableImageView(Context context) {
		super(context, null);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
