package com.velbevik.view.map;

/**
 * Per-row POI data of the guide browser map: the trip map's row data and whether the place is
 * already in the trip.
 */
class RowHolderBase extends TripPoiData {

	public boolean usedInTrip;
}
