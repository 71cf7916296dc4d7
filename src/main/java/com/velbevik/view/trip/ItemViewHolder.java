/*
 * Caches the row text view and sets its dark grey color once at construction, so an adapter that
 * stores the holder as the view tag can rebind text without another lookup.
 */
package com.velbevik.view.trip;

import android.view.View;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

public final class ItemViewHolder {
	
	public TextView itemText;
	
	public ItemViewHolder(View view) {
		
		this.itemText = (TextView)view.findViewById(R.id.itemBtn1);
		this.itemText.setTextColor(
					AppUtils.getColor(
								view.getContext(),
								R.color.TGDarkGreyColor
							)
				)
				;
		
	}
	
}
