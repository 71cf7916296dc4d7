/*
 * Holds the icon, title and check views of one subject row, which are looked up once when the row
 * is inflated so that getView can reuse them.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.reor_global.barbados.guide.R;

final class SubjectSymbolViewHolder {
	public TextView iconView;
	public TextView titleView;
	public ToggleButton checkView;

	public SubjectSymbolViewHolder(View itemView) {
		super();
		iconView = (TextView) itemView.findViewById(R.id.iconITV);
		titleView = (TextView) itemView.findViewById(R.id.itemBtn1);
		checkView = (ToggleButton) itemView.findViewById(R.id.checkVisiteIV);
	}
}
