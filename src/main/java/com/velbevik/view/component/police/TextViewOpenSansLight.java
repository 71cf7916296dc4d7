/*
 * Sets the typeface from FontLoader.openSansLightFont in both constructors, but skips it in the
 * layout editor, where isInEditMode is true.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontLoader;

/**
 * Text in the Open Sans Light face.
 */
public class TextViewOpenSansLight extends TextView {

	public TextViewOpenSansLight(Context context) {
		super(context);
		init();
	}

	public TextViewOpenSansLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		if (!isInEditMode())
			setTypeface(FontLoader.openSansLightFont(getContext().getApplicationContext()));
	}
}
