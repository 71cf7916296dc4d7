/*
 * Saves a category's intensity when the user releases its seek bar. It writes the value both to
 * preferences and to the adapter's cached map, so later binds show the new value.
 */
package com.velbevik.view.trip;

import android.widget.SeekBar;

import com.velbevik.util.AppPreferences;

final class IntensitySeekListener implements SeekBar.OnSeekBarChangeListener {
	private final TripGeniusAdapter tripGeniusAdapter;
	final ItemHolder holder;

	IntensitySeekListener(TripGeniusAdapter adapter, ItemHolder itemHolder) {
		this.tripGeniusAdapter = adapter;
		this.holder = itemHolder;
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is divided by 24 to get the stored intensity, e.g. progress 60 gives 2.5;
		// TripGeniusAdapter.bindView multiplies by 24 to reverse it.
		AppPreferences.setIntensity(tripGeniusAdapter.activity.getApplicationContext(), holder.categoryId, (float) (seekBar.getProgress() / 24.0));
		tripGeniusAdapter.intensities.put("U_INTENSITY_" + holder.categoryId, (float) (seekBar.getProgress() / 24.0));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}
}
