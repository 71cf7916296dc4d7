/*
 * Row holder that adds the checkVisiteIV toggle button to the text view found by its base holder.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.ToggleButton;

import com.reor_global.barbados.guide.R;

public final class CheckedItemViewHolder extends TextItemViewHolder{ 
	final ToggleButton checkBox;
	public CheckedItemViewHolder(final View view) {
		super(view);
		checkBox = (ToggleButton)view.findViewById(R.id.checkVisiteIV); 
	}
}
