package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PinchPdfImageView extends ImageView {

	public PinchPdfImageView(Context context) {
		super(context);
	}

	public PinchPdfImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
