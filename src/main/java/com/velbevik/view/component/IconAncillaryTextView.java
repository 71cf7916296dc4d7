package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontLoader;

public class IconAncillaryTextView extends BaseIconTextView {

	public IconAncillaryTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IconAncillaryTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconAncillaryTextView(Context context) {
		super(context);
	}
	
	/**
	 * Called from the BaseIconTextView constructors, before this class's fields are initialized. Edit
	 * mode keeps the default typeface.
	 */
	@Override
	protected final void applyFont() {
		if (!isInEditMode())
			this.setTypeface(FontLoader.mtripAncillariesFont(getContext().getApplicationContext()));
	}
}
