package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * Toggle of the place page (favourite, in trip, visited, map, route): checked, it takes the
 * validation background and its checked icon.
 */
public class PoiButtonIconTextViewToggle extends IconTextViewToggle {

	public boolean checked;

	public PoiButtonIconTextViewToggle(Context context) {
		super(context);
	}

	public PoiButtonIconTextViewToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews(Context context) {
		super.initViews(context);
		setSelectedBackground();
		setUnselectedBackground();
		if (!isInEditMode())
			setUnselectedColor(AppUtils.getColor(context, R.color.darkGreyColor));
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		if (!isInEditMode())
			setToggled(checked);
	}

	public void setLabelAndIcons(String label, String checkedIcon, String uncheckedIcon) {
		setLabels(label, checkedIcon, uncheckedIcon);
	}
}
