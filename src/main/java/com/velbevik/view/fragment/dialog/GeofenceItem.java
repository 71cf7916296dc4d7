package com.velbevik.view.fragment.dialog;

/**
 * POJO to store data of geofence row.
 *
 */
 public final class GeofenceItem {
 	
 	/** Geofence activation state. */
    public boolean active;
    
    /** Geofence position in the list of items. */
    public int position;
    
    /** Geofence internal id. */
    public int geofenceId = -1;
    
    /** Geofence subject title. */
    String subject;
	
}
