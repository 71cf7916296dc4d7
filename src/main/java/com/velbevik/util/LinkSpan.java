package com.velbevik.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link inside a text: drawn in the given colour and underlined, handing its clicks on.
 */
final class LinkSpan extends ClickableSpan {
	private final View.OnClickListener listener;
	private final int color;

	LinkSpan(View.OnClickListener listener, int color) {
		this.listener = listener;
		this.color = color;
	}

	@Override
	public void onClick(View widget) {
		listener.onClick(widget);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		super.updateDrawState(paint);
		paint.setColor(color);
		paint.setUnderlineText(true);
	}
}
