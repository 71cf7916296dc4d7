package com.velbevik.storage;

import android.database.Cursor;
import android.location.Location;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.AttractionQueries;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.Date;

/**
 * The places for the on-my-way list, with their distance from the last location and whether
 * they are in the main trip's current day and period; the distance sort puts the nearest first.
 */
public final class LocationSorter implements CursorSource {

	private static final String TRIP = " left join ZTRIP ztrip on ztrip.ZISMAIN=1"
			+ " left join ZVISIT zvisit on zvisit.ZATTRACTION=ZATTRACTION.Z_PK and zvisit.ZTRIP=ztrip.Z_PK";

	/** Null when there is no fix yet: no distance is given then. */
	private final Location location;

	public LocationSorter(Location location) {
		this.location = location;
	}

	@Override
	public Cursor queryCursor(ArrayList<Integer> facilities, int subject, String orderType, Date sd, Date ed,
			AttractionDao dao, int maximumDistance, String params, int maxPop, Object filter, int filterType, String dateModifiedString) {
		a_2 here = location != null ? new a_2(location) : null;
		String[] columns = AttractionQueries.withOptionalDistance(here, AttractionQueries.attractionCityAreaColumns);
		// the header sorts count the places of each section, once each whatever their visits
		if (orderType != null && orderType.endsWith("_header")) {
			columns = AttractionQueries.concatColumns(columns, "count(distinct ZATTRACTION.Z_PK) as ITEM_NUMBER_OF_SECTION",
					"0 as ITEM_NUMBER_OF_SECTION_EMPTY");
		}
		return dao.queryPlaces(TRIP, columns, params, subject, facilities, AttractionQueries.sortClauseWithDistance(orderType, here, true));
	}
}
