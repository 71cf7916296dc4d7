/*
 * Sets the switch's minimum track width to 36 dp right after either constructor runs, using
 * AppUtils.dpToPx with the display metrics of the current resources.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.AppUtils;

/**
 * SwitchButton of the list rows, with a narrower track.
 */
public class SwitchButtonSmall extends SwitchButton {

	public SwitchButtonSmall(Context context) {
		super(context);
		init();
	}

	public SwitchButtonSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSwitchMinWidth(AppUtils.dpToPx(36, getResources().getDisplayMetrics()));
	}
}
