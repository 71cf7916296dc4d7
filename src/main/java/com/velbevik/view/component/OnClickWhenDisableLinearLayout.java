package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class OnClickWhenDisableLinearLayout extends LinearLayout {

	public OnClickWhenDisableLinearLayout(Context context) {
		super(context);
	}

	public OnClickWhenDisableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
