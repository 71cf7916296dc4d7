package com.velbevik.view.component;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * On/off switch of the settings and forms; a tap or a drag switches it and its
 * OnCheckedChangeListener is told.
 */
public class SwitchButton extends SwitchCompat {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
