package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * Icon button of the list rows that adds a place to the trip, or, out of add mode, shows that
 * the place is in the trip and removes it.
 */
public class AddRemoveButtonTextView extends IconTextView {

	/** Icon-font characters of the two modes. */
	static final String ADD_ICON = "+";
	static final String REMOVE_ICON = ";";

	private boolean addMode = true;

	public AddRemoveButtonTextView(Context context) {
		super(context);
	}

	public AddRemoveButtonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAddMode(boolean addMode) {
		this.addMode = addMode;
		setText(addMode ? ADD_ICON : REMOVE_ICON);
		if (!isInEditMode()) {
			setTextColor(Color.WHITE);
			setBackgroundColor(AppUtils.getColor(getContext(), addMode ? R.color.mainColor : R.color.darkGreyColor));
		}
	}

	public boolean isAddMode() {
		return addMode;
	}
}
