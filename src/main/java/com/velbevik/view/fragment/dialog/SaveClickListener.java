package com.velbevik.view.fragment.dialog;

import android.view.View;

/**
 * The click listener for save button
 */
final class SaveClickListener implements View.OnClickListener {
	
	/** The parent dialog **/
	final GeofenceSettingsFragment fragment;
	
	/**
	 * Creates the listener.
	 * @param fragment The parent dialog.
	 */
	SaveClickListener(GeofenceSettingsFragment fragment){
		this.fragment = fragment;
	}

	/**
	 * Takes the same path as a granted permission result. enableGeofence() may close the dialog or
	 * only show a settings prompt.
	 */
	@Override
	public final void onClick(View v) {
		fragment.enableGeofence();
	}
}
