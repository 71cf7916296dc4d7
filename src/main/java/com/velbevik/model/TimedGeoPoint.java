/*
 * Abstract point whose latitude and longitude go to its superclass, plus an optional timestamp.
 * The no-argument constructor stores -500 for both coordinates, which hasLocation treats as unset.
 * setPositiveTimeMillis stores times shifted with AppUtils2.shiftToTimezone(…, false), and getDate
 * shifts back with true. setTimeMillis, setDate and getTimeMillis store and read the value
 * unshifted.
 */
package com.velbevik.model;

import com.velbevik.util.AppUtils2;

import java.util.Date;

public abstract class TimedGeoPoint extends org.mapsforge.a.a.a_2
{
	/**
	 * Null means no time was set.
	 */
	private Date date;
	
	public TimedGeoPoint(double latitude, double longitude) {
		super(latitude, longitude);
	}
	
	public TimedGeoPoint() {
		super(-500, -500);
	}

	
	
	public final void setTimeMillis(long timeMillis) {
		this.date = new Date(timeMillis);
	}
	
	public final void setDate(Date date) {
		this.date = date;
	}
	
	public final long getTimeMillis() 
	{	
		// With no date, falls back to the current time shifted the same way setPositiveTimeMillis
		// shifts its input.
		long time = date!=null ? date.getTime(): AppUtils2.shiftToTimezone(System.currentTimeMillis(),false);
		
		return time;
	}
	
	public final Date getDate() {
		// Returns a new shifted Date rather than the stored one, or null when unset.
		return date==null ? null : new Date(AppUtils2.shiftToTimezone(date.getTime(),true));
	}

	public final void setPositiveTimeMillis(long timeMillis) {
		// Zero or negative values leave any earlier date in place.
		if(timeMillis>0)
			this.date = new Date(AppUtils2.shiftToTimezone(timeMillis,false));
	}

	//-500 marks an unset coordinate
	public final boolean hasLocation()
	{
		return getLongitude() != -500.0 && getLatitude() != -500.0;
	}

	public final Date getDateOrNow() {
		Date date = getDate();
		// This fallback is the unshifted current time, unlike the shifted fallback in
		// getTimeMillis.
		return date!=null ? date : new Date();
	}
	
	
}
