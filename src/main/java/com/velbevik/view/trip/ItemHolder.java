/*
 * Holds one category row's name view and seek bar, looked up once in TripGeniusAdapter.newView and
 * reused on each bind.
 */
package com.velbevik.view.trip;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

final class ItemHolder {
	/**
	 * Set in each bindView and read by IntensitySeekListener to know which category's intensity to
	 * store.
	 */
	protected Integer categoryId;
	public final TextView nameView;
	public final SeekBar intensityBar;

	public ItemHolder(TripGeniusAdapter pane, View itemLayout) {
		this.nameView = (TextView) itemLayout.findViewById(R.id.itemName);
		this.intensityBar = (SeekBar) itemLayout.findViewById(R.id.itemSB);
	}
}
