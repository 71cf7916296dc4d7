package com.velbevik.storage;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.AttractionQueries;

import java.util.ArrayList;
import java.util.Date;

/**
 * The place a voyage or a trip's list names by the id it shares with the server (filter), as
 * the single row of its pager.
 */
public final class PoiCursorSource implements CursorSource {

	@Override
	public Cursor queryCursor(ArrayList<Integer> facilities, int subject, String orderType, Date sd, Date ed,
			AttractionDao dao, int maximumDistance, String params, int maxPop, Object filter, int filterType, String dateModifiedString) {
		String id = String.valueOf(filter);
		return dao.queryPlaces("", AttractionQueries.attractionRankedColumns, null, -1, null,
				" and (ZATTRACTION.ZIDSHARE=? or ZATTRACTION.ZIDMTRIP=?)", id, id);
	}
}
