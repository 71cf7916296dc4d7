package com.velbevik.view.fragment.dialog;

import android.view.View;

/**
 * The click listener for close button
 */
final class CloseClickListener implements View.OnClickListener {
	
	/** The parent dialog **/
	final GeofenceSettingsFragment fragment;
	
	/**
	 * Creates the listener.
	 * @param fragment The parent dialog.
	 */
	CloseClickListener(GeofenceSettingsFragment fragment){
		this.fragment = fragment;
	}

	/**
	 * Closes without saving. A radius moved on the seek bar has already been stored when the touch
	 * ended.
	 */
	@Override
	public final void onClick(View v) {
		fragment.dismiss();
	}
}
