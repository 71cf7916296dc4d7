package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

/**
 * Shows a price range as one to four currency signs.
 */
public class PriceIconTextView extends IconTextView {

	public static final int MAX_RANGE = 4;
	static final char SIGN = '$';

	public PriceIconTextView(Context context) {
		super(context);
	}

	public PriceIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void setupTextView() {
		// The signs are plain text, so the default face is kept rather than the icon font.
	}

	/**
	 * With showAll the signs above the range are shown too, faded.
	 */
	public void setPriceRange(int range, boolean showAll) {
		final int shown = Math.max(0, Math.min(MAX_RANGE, range));
		final SpannableStringBuilder text = new SpannableStringBuilder();
		for (int i = 0; i < shown; i++)
			text.append(SIGN);
		if (showAll) {
			final int start = text.length();
			for (int i = shown; i < MAX_RANGE; i++)
				text.append(SIGN);
			text.setSpan(new ForegroundColorSpan(Color.LTGRAY), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(text);
	}
}
