/*
 * Holds the plain data of one trip row: poi id, symbol, color, location, list position, day
 * period, trip id and cursor row. toString summarises position, id and day period.
 */
package com.velbevik.view.map;

class TripPoiData {

	public int poiId;

	protected String symbol;

	protected int mainColor;
	public boolean nearby;
	public int position;
	public int dayPeriod;

	public int tripId;

	public double longitude;
	public double latitude;

	/** Cursor row. */
	public int cursorPosition;

	
	@Override
	public String toString() {
		return "position: " + position + " id " + poiId+ " dayPeriod : "+dayPeriod;
	}
	
	
}
