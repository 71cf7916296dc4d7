package com.velbevik.view.fragment.dialog;

import android.os.AsyncTask;

import com.velbevik.util.AppUtils;

/**
 * The async task that queries the geofence active state to update the save button.
 */
final class GeofenceStateTask extends AsyncTask<Void, Void, Boolean>{
	
	/** The parent view **/
	final GeofenceSettingsFragment fragment;
	
	/**
	 * Creates the task.
	 * @param fragment The parent view.
	 */
	GeofenceStateTask(GeofenceSettingsFragment fragment){
		this.fragment = fragment;
	}
	
	/**
	 * Returns null when the DAO call throws. onPostExecute then leaves the save button unchanged.
	 */
	@Override
	protected final Boolean doInBackground(Void... params){
		Boolean isGeofenceActived = null;
        
        try {
        	isGeofenceActived = fragment.getDao().getActiveState();

        } catch (Exception e1) {
            AppUtils.logException(e1, false);
        }
        
        return isGeofenceActived;
	}
	
	@Override
	protected final void onPostExecute(Boolean result){
		super.onPostExecute(result);
		
		// Do nothing if we are gone
		if(!fragment.isActivityGone() && fragment.saveButton != null){
			
	        // Check if data is null
	        if(result == null || fragment.radiusSeekBar == null){
	        	
	        	//Do nothing we get a error in the task and could not retrieve/

	        }else{
	        	// Save is enabled only when getActiveState() was true and the radius is above 0.
	        	fragment.saveButton.setEnabled(result && fragment.radiusSeekBar.getProgress() > 0);
	        }
		}
	}
}
