package com.velbevik.storage;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.AttractionQueries;

import java.util.ArrayList;
import java.util.Date;

/**
 * The one place a sponsored link, a geofence notification or a map tap names, as the single row
 * of its pager.
 */
public final class AdsQuery implements CursorSource {

	private final int poiId;

	public AdsQuery(int poiId) {
		this.poiId = poiId;
	}

	@Override
	public Cursor queryCursor(ArrayList<Integer> facilities, int subject, String orderType, Date sd, Date ed,
			AttractionDao dao, int maximumDistance, String params, int maxPop, Object filter, int filterType, String dateModifiedString) {
		return dao.queryPlaces("", AttractionQueries.attractionRankedColumns, null, -1, null,
				" and ZATTRACTION.Z_PK=?", String.valueOf(poiId));
	}
}
