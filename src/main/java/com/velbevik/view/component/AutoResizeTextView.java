package com.velbevik.view.component;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view whose text shrinks, down to half its size, until its longest word fits the width;
 * resetTextSize gives back the size it was made with.
 */
public class AutoResizeTextView extends TextView {

	private final float initialTextSize;
	private final TextPaint measurePaint = new TextPaint();

	public AutoResizeTextView(Context context) {
		super(context);
		initialTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialTextSize = getTextSize();
	}

	public void resetTextSize() {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTextSize);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
	}

	/** Shrinks the text one pixel at a time until its longest word fits the width. */
	void fitText(int width) {
		if (width <= 0 || getText() == null)
			return;
		String longest = "";
		for (String word : getText().toString().split("\\s+"))
			if (word.length() > longest.length())
				longest = word;
		measurePaint.set(getPaint());
		float size = getTextSize();
		measurePaint.setTextSize(size);
		while (size > initialTextSize / 2 && measurePaint.measureText(longest) > width) {
			size -= 1;
			measurePaint.setTextSize(size);
		}
		if (size != getTextSize())
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
