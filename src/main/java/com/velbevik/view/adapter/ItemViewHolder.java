package com.velbevik.view.adapter;

import android.view.View;
import android.widget.TextView;

import com.velbevik.util.FontLoader;
import com.reor_global.barbados.guide.R;

/**
 * The icon and label of an item row (iconITV and itemBtn1, as the other holders of these row
 * layouts look them up), looked up once per inflated row; the icon is in the icon font.
 */
public final class ItemViewHolder {

	public final TextView iconView;
	public final TextView labelView;

	public ItemViewHolder(View itemView) {
		iconView = (TextView) itemView.findViewById(R.id.iconITV);
		labelView = (TextView) itemView.findViewById(R.id.itemBtn1);
		if (iconView != null && !itemView.isInEditMode())
			iconView.setTypeface(FontLoader.mtripFont(itemView.getContext().getApplicationContext()));
	}
}
