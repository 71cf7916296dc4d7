package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class OnClickWhenDisableButton extends Button {

	public OnClickWhenDisableButton(Context context) {
		super(context);
	}

	public OnClickWhenDisableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
