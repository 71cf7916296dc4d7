/*
 * Sets the typeface from FontLoader.robotoCondensedBoldFont in both constructors, but skips it in
 * the layout editor, where isInEditMode is true.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontLoader;

/**
 * Label in the bold face of the titles.
 */
public class TextViewKelsonBold extends TextView {

	public TextViewKelsonBold(Context context) {
		super(context);
		init();
	}

	public TextViewKelsonBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		if (!isInEditMode())
			setTypeface(FontLoader.robotoCondensedBoldFont(getContext().getApplicationContext()));
	}
}
