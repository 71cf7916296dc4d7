package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundedBkgLinearLayout extends LinearLayout {

	public RoundedBkgLinearLayout(Context context) {
		super(context);
	}

	public RoundedBkgLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
