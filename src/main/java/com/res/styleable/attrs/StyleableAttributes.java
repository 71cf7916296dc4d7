package com.res.styleable.attrs;

import com.reor_global.barbados.guide.R;

/**
 * Styleable attribute sets that are read by index. Each array lists its attributes in ascending
 * id order, as obtainStyledAttributes needs, so an index names the same attribute every time.
 */
public final class StyleableAttributes {

	/** The arc menu's attributes: 1 item tint, 2 highlight colour, 3 radius, 6 duration, 7 elevation. */
	public static final int[] arcMenu = {
			R.attr.arcMenuClosedColor, R.attr.arcMenuItemTint, R.attr.arcMenuHighlightColor, R.attr.arcMenuRadius,
			R.attr.arcMenuOffset, R.attr.arcMenuAngle, R.attr.arcMenuDuration, R.attr.arcMenuElevation };

	private StyleableAttributes() {
	}
}
