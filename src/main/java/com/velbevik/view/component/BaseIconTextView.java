/*
 * A TextView that sets an icon typeface on itself at the end of every constructor by calling
 * applyFont. Subclasses override applyFont to choose a different typeface.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontLoader;

public class BaseIconTextView extends TextView
{
	public BaseIconTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.applyFont();
	}

	public BaseIconTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.applyFont();
	}

	public BaseIconTextView(Context context)
	{
		super(context);
		this.applyFont();
	}

	/**
	 * This runs during construction, so an override must not depend on its own class's fields
	 * being assigned yet.
	 */
	protected void applyFont()
	{
		// Edit mode skips the font lookup, so layout previews keep the default typeface.
		if (!this.isInEditMode())
			this.setTypeface(FontLoader.mtripFont(getContext().getApplicationContext()));
	}
}
