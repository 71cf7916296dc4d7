package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round icon of a place page: a CircleMainColorIconTextView under the name its layouts use.
 */
public class CircleIconTextView extends CircleMainColorIconTextView {

	public CircleIconTextView(Context context) {
		super(context);
	}

	public CircleIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
