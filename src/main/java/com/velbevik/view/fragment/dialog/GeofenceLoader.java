package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.util.AppUtils;

import java.util.ArrayList;

/**
 * The async task loader that are used to get the list of geofence items of the current guide.
 */
final class GeofenceLoader extends AsyncTaskLoader<ArrayList<GeofenceItem>>{

	/** The parent dialog */
	final GeofenceSettingsFragment fragment;
	
	/**
	 * Creates the loader.
	 * @param fragment The parent fragment.
	 * @param context The application context.
	 */
	GeofenceLoader(GeofenceSettingsFragment fragment, Context context){
		super(context);
		this.fragment = fragment;
	}
	
	@Override
	public final ArrayList<GeofenceItem> loadInBackground(){
       return loadGeofences();
	}
	
	/**
	 * No result is cached in this loader, so every start queries the DAO again.
	 */
	@Override
	protected final void onStartLoading(){
		super.onStartLoading();
		forceLoad();
	}
	
	/**
	 * Never returns null. A failing query yields an empty or partial list, a failing row is logged
	 * and skipped, and the cursor is closed in every case.
	 */
	private ArrayList<GeofenceItem> loadGeofences(){
		ArrayList<GeofenceItem> data = new ArrayList<GeofenceItem>();

        //List of geofence cursor
        Cursor geofenceCursor = null;

        try {
        	geofenceCursor = fragment.getDao().getGeofenceCursor();

            // Read each geofence row
            while(geofenceCursor != null && geofenceCursor.moveToNext()){
                try {
                    //Get the geofence id and skip ids from 900000 upward.
                    int id = geofenceCursor.getInt(geofenceCursor.getColumnIndex("ZIDMTRIP"));
                    if(id < 900000){
	                    GeofenceItem item = new GeofenceItem();
	                    // Only a stored value of 1 counts as active. Any other number reads as
	                    // inactive.
	                    item.active = geofenceCursor.getInt(geofenceCursor.getColumnIndex("ZA_GEOFENCE_ACTIVE")) == 1;
	                    item.position = data.size();
	                    item.geofenceId = id;
	                    item.subject = geofenceCursor.getString(geofenceCursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
	                    
	                    data.add(item);
                    }
                    
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }finally{
        	// Close the cursor
        	if(geofenceCursor != null){
        		geofenceCursor.close();
        	}
        }
        return data;
	}
}
