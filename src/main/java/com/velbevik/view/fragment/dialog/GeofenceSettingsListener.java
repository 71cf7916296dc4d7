package com.velbevik.view.fragment.dialog;

/**
 * The listener to inform parent activity or fragment. 
 */
public interface GeofenceSettingsListener{
	
	/**
	 * Callback fired by the dialog to inform the user that the geofence has changed. 
	 */
	void onGeofenceChanged();
}
