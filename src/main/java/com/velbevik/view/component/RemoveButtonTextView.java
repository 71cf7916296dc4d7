package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * Icon button of the edit lists that marks its row for removal: marked, it is filled with the
 * main colour; unmarked, it shows only its grey icon.
 */
public class RemoveButtonTextView extends IconTextView {

	private boolean removeState;

	public RemoveButtonTextView(Context context) {
		super(context);
	}

	public RemoveButtonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRemoveState(boolean removeState) {
		this.removeState = removeState;
		if (isInEditMode())
			return;
		if (removeState) {
			setBackgroundColor(AppUtils.getColor(getContext(), R.color.mainColor));
			setTextColor(Color.WHITE);
		} else {
			setBackgroundColor(Color.TRANSPARENT);
			setTextColor(AppUtils.getColor(getContext(), R.color.darkGreyColor));
		}
	}

	public boolean isRemoveState() {
		return removeState;
	}
}
