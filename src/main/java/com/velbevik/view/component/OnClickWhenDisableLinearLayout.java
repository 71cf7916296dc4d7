package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A button made of a layout that still answers a tap while disabled: the tap goes to its Dismissable (which may, say, ask for the permission it waits for) and not to its children.
 */
public class OnClickWhenDisableLinearLayout extends LinearLayout {

	private Dismissable dismissable;

	public OnClickWhenDisableLinearLayout(Context context) {
		super(context);
	}

	public OnClickWhenDisableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDismissable(Dismissable dismissable) {
		this.dismissable = dismissable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return (!isEnabled() && dismissable != null) || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() && dismissable != null) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP)
				dismissable.canDismiss();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
