/*
 * BaseIconTextView that uses FontLoader.mtripSubjectsFont in place of the base class's typeface.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontLoader;

public class IconSubjectTextView extends BaseIconTextView
{
	public IconSubjectTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public IconSubjectTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public IconSubjectTextView(Context context)
	{
		super(context);
	}

	/**
	 * Called from the base constructors before this class's fields are set, so it uses none of
	 * them. Edit mode keeps the default typeface.
	 */
	@Override
	protected final void applyFont()
	{
		if (!isInEditMode())
			this.setTypeface(FontLoader.mtripSubjectsFont(getContext().getApplicationContext()));
	}
}
