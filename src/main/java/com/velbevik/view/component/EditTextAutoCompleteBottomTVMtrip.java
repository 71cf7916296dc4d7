/*
 * Variant of EditTextAutoCompleteTVMtrip that only swaps the inflated layout. The parent calls
 * getLayoutResId during construction, so this layout must hold the same view ids.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.reor_global.barbados.guide.R;

public class EditTextAutoCompleteBottomTVMtrip extends EditTextAutoCompleteTVMtrip
{
	public EditTextAutoCompleteBottomTVMtrip(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public EditTextAutoCompleteBottomTVMtrip(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected final int getLayoutResId()
	{
		return R.layout.edit_field_auto_complete_bottom_mtrip;
	}
}
