/*
 * Caches a row's itemBtn1 text view and sets its dark grey text color once, when the holder is
 * created.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class TextViewHolder {
	public final TextView text;
	public TextViewHolder(final View view) {
		text = (TextView)view.findViewById(R.id.itemBtn1); 
		text.setTextColor(AppUtils.getColor(view.getContext(), R.color.TGDarkGreyColor));
	}
}
