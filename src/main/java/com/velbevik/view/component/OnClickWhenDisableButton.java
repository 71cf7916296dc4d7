package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button that still answers a tap while disabled: the tap goes to its Dismissable (which may, say, ask for the permission the button waits for) and nowhere else.
 */
public class OnClickWhenDisableButton extends Button {

	private Dismissable dismissable;

	public OnClickWhenDisableButton(Context context) {
		super(context);
	}

	public OnClickWhenDisableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDismissable(Dismissable dismissable) {
		this.dismissable = dismissable;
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
