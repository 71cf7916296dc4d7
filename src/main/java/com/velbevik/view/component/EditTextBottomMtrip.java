/*
 * Variant of EditTextMtrip that only swaps the inflated layout. The parent calls getLayoutResId
 * during construction, so this layout must hold the same view ids.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.reor_global.barbados.guide.R;

public class EditTextBottomMtrip extends EditTextMtrip
{
	public EditTextBottomMtrip(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public EditTextBottomMtrip(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected final int getLayoutResId()
	{
		return R.layout.edit_field_bottom_mtrip;
	}
}
