/*
 * Caches a row's itemBtn1 title and iconITV icon text views and gives both the dark grey text
 * color once, when the holder is created.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class IconItemViewHolder {
	public final TextView title;
	public final TextView icon;
	public IconItemViewHolder(final View view) {
		title = (TextView)view.findViewById(R.id.itemBtn1); 
		final int color = AppUtils.getColor(view.getContext(), R.color.TGDarkGreyColor);
		title.setTextColor(color);
		icon = (TextView)view.findViewById(R.id.iconITV);
		icon.setTextColor(color);
	}
}
