package com.velbevik.view.fragment.dialog;

import android.os.AsyncTask;

import com.velbevik.util.AppUtils;

/**
 * The async task that stores the geofence activation and queries the new active state.
 */
final class UpdateGeofenceTask extends AsyncTask<Void, Void, Boolean>{
	
	/** The parent view holder **/
	final GeofenceItemViewHolder holder;
	
	/** The displayed geofence **/
	final GeofenceItem item;
	
	/**
	 * Creates the task.
	 * @param vh The parent holder.
	 * @param item The displayed geofence
	 */
	UpdateGeofenceTask(GeofenceItemViewHolder vh, GeofenceItem item){
		this.holder = vh;
		this.item = item;
	}
	
	/**
	 * Writes the new flag to zsubject for this id, then re-reads the overall active state. An
	 * exception in either step returns null.
	 */
	@Override
	protected final Boolean doInBackground(Void... params){
		Boolean isGeofenceActived = null;
        
        try {
            
        	// Updates the geofence in database
        	holder.adapter.fragment.getDao().execSql("update zsubject set ZA_GEOFENCE_ACTIVE="+(item.active ? 1 : 0)+" where zidmtrip ="+item.geofenceId);
        	
        	// Query the database to get the active state of the guide geofences
        	isGeofenceActived = holder.adapter.fragment.getDao().getActiveState();
        	
        } catch (Exception e1) {
            AppUtils.logException(e1, false);
        }
        
        return isGeofenceActived;
	}
	
	/**
	 * Uses the same rule as GeofenceStateTask: save is enabled only when the active state is true
	 * and the radius is above 0. A null result leaves the button as it is.
	 */
	@Override
	protected final void onPostExecute(Boolean result){
		super.onPostExecute(result);
		
		// Do nothing if we are gone
		if(!holder.adapter.fragment.isActivityGone() && holder.adapter.fragment.saveButton != null){
			
	        // Check if data is null
	        if(result == null || holder.adapter.fragment.radiusSeekBar == null){
	        	
	        	//Do nothing we get a error in the task and could not retrieve/

	        }else{
	        	// We allow saving only if it is enable
	        	holder.adapter.fragment.saveButton.setEnabled(result && holder.adapter.fragment.radiusSeekBar.getProgress() > 0);
	        }
		}
	}
}
