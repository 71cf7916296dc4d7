package com.velbevik.view.fragment.dialog;

import android.widget.SeekBar;
import android.widget.TextView;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.reor_global.barbados.guide.R;

/**
 * The listener of the seek bar that are used to define the activation range of the geofence.
 *
 */
final class RadiusSeekBarListener implements SeekBar.OnSeekBarChangeListener{
	
	/** The parent dialog */
	final GeofenceSettingsFragment fragment;
	
	/** The label to update */
	final TextView label;
	
	/** Tells if we are using the metric or imperial distance. */
	final boolean useMetric;

	/**
	 * Creates the listener.
	 * @param fragment The parent dialog.
	 * @param label The TextView to update when the thumb has moved.
	 * @param useMetric Tells if we are using the metric or imperial distance.
	 */
	RadiusSeekBarListener(GeofenceSettingsFragment fragment, TextView label, boolean useMetric){
		this.fragment = fragment;
		this.label = label;
		this.useMetric = useMetric;
	}
	
	/**
	 * Only the label changes while dragging. The preference is written once, when the touch ends.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
		label.setText(fragment.getString(R.string.Tracking_Radius)+": "+GeoUtils.formatDistance(fragment.getActivity().getApplicationContext(), seekBar.getProgress(), useMetric));
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar){
		//Unused event
	}
	
	/**
	 * Stores the progress as a float under GEOFENCE_RADIUS_KEY, the key the fragment reads when it
	 * opens. It then re-checks the save button, so a radius of 0 disables it.
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar){

		// Update the setting
		AppPreferences preferences = AppPreferences.getInstance(fragment.getActivity().getApplicationContext());
		preferences.setFloat("GEOFENCE_RADIUS_KEY", (float) seekBar.getProgress());
		
		// Updates the label again to be sure
		label.setText(fragment.getString(R.string.Tracking_Radius)+": "+GeoUtils.formatDistance(fragment.getActivity().getApplicationContext(), seekBar.getProgress(), useMetric));
		
		// Updates the save button
		fragment.updateSaveButton();
	}
}
