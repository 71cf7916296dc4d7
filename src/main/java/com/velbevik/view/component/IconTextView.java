/*
 * TextView for icon glyphs. It sets left-to-right text direction where the API allows, applies the
 * icon font, and reapplies fixed padding after every background change, because a background
 * drawable can replace the view's padding. The one-argument constructor keeps the 10 px defaults,
 * while the attribute constructors set all four paddings to 8 dp. setupTextView runs during
 * construction and is the hook that subclasses extend.
 */
package com.velbevik.view.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;

public class IconTextView extends TextView
{
	/**
	 * These are pixel values passed to setPadding.
	 */
	protected int paddingTop = 10;
	protected int paddingBottom = 10;
	
	protected int paddingLeft = 10;
	protected int paddingRight = 10;

	public IconTextView(Context context) {
		super(context);
		setupTextView();
	}

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPadding();
	}

	public IconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPadding();
	}

	private void initPadding() {
		try {
			// If the conversion throws, all four paddings keep their 10 px default.
			paddingTop = paddingBottom = paddingLeft = paddingRight = AppUtils.dpToPx(8, getResources().getDisplayMetrics());
		} catch (Exception e) {
		}
		// Runs after the paddings are set, because subclass overrides call applyPadding.
		setupTextView();
	}

	protected void setupTextView() {

		// setTextDirection exists only from API 17, so older devices skip it.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setTextDirection(View.TEXT_DIRECTION_LTR);
		}
		if (!this.isInEditMode()) {
			setTypeface(FontLoader.mtripFont(getContext().getApplicationContext()));
		}
	}

	@Override
	public void setBackgroundColor(int color) 
	{
		super.setBackgroundColor(color);
		applyPadding();
	}

	@Override
	public void setBackgroundResource(int resid) 
	{
		// The resource is not loaded in edit mode, but the padding is still applied.
		if (!this.isInEditMode())
			super.setBackgroundResource(resid);
		applyPadding();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable d) 
	{
		super.setBackgroundDrawable(d);
		applyPadding();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void setBackground(Drawable d)
	{
		super.setBackground(d);
		applyPadding();
	}

	/**
	 * Public, so callers can restore the fixed padding after anything else has changed it.
	 */
	public void applyPadding() {
		this.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
	}
}
