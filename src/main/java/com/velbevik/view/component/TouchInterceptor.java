package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TouchInterceptor extends ListView {

	public TouchInterceptor(Context context) {
		super(context);
	}

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
