package com.velbevik.storage;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.AttractionQueries;
import com.velbevik.model.Poi;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.Date;

/**
 * The places of a subject (every subject for -1) nearest to a point first. Mode 0 lists them
 * around the point (around me); mode 1 lists them around a place, the place itself left out (near
 * by). Without a point the place's own position is the centre.
 */
public final class AroundMeQuery implements CursorSource {

	private final a_2 center;
	private final int poiId;
	private final int mode;

	public AroundMeQuery(a_2 center, int poiId, int mode) {
		this.center = center;
		this.poiId = poiId;
		this.mode = mode;
	}

	@Override
	public Cursor queryCursor(ArrayList<Integer> facilities, int subject, String orderType, Date sd, Date ed,
			AttractionDao dao, int maximumDistance, String params, int maxPop, Object filter, int filterType, String dateModifiedString) {
		a_2 here = center;
		if (here == null && poiId > 0) {
			Poi poi = dao.getPoi(poiId);
			if (poi != null) {
				here = new a_2(poi.getLatitude(), poi.getLongitude());
			}
		}
		String[] columns = AttractionQueries.withOptionalDistance(here, AttractionQueries.attractionRankedColumns);
		String order = AttractionQueries.sortClauseWithDistance("distance", here, true);
		if (mode == 1) {
			return dao.queryPlaces("", columns, null, subject, null, " and ZATTRACTION.Z_PK<>?" + order, String.valueOf(poiId));
		}
		return dao.queryPlaces("", columns, null, subject, null, order);
	}
}
