/*
 * Joins each place to its visits in the main trip, keeps the visits of one day, and orders them by
 * period, then by position within the period.
 */
package com.velbevik.storage;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.AttractionQueries;

import java.util.ArrayList;
import java.util.Date;

/**
 * The places of the main trip's day (maxPop carries the day number), period by period in their
 * order, for the trip's list, map and pager.
 */
public final class TripCursorQuery implements CursorSource {

	/**
	 * With no trip flagged main, the subquery yields null, the join matches no visit and the
	 * cursor is empty.
	 */
	private static final String VISITS = " join ZVISIT on ZVISIT.ZATTRACTION=ZATTRACTION.Z_PK"
			+ " and ZVISIT.ZTRIP=(select Z_PK from ZTRIP where ZISMAIN=1 limit 1)";

	@Override
	public Cursor queryCursor(ArrayList<Integer> facilities, int subject, String orderType, Date sd, Date ed,
			AttractionDao dao, int maximumDistance, String params, int maxPop, Object filter, int filterType, String dateModifiedString) {
		// Only dao and maxPop are used; day 2 is bound as "2".
		return dao.queryPlaces(VISITS, AttractionQueries.attractionVisitOrderColumns, null, -1, null,
				" and ZVISIT.ZDAYNUMBER=? order by ZVISIT.ZPERIODTYPE, ZVISIT.ZORDERINPERIOD", String.valueOf(maxPop));
	}

	/**
	 * Forwards every argument unchanged to queryCursor.
	 */
	public Cursor query(ArrayList<Integer> facilities, int subject, String orderType, Date sd, Date ed,
			AttractionDao dao, int maximumDistance, String params, int maxPop, Object filter, int filterType, String dateModifiedString) {
		return queryCursor(facilities, subject, orderType, sd, ed, dao, maximumDistance, params, maxPop, filter, filterType, dateModifiedString);
	}
}
