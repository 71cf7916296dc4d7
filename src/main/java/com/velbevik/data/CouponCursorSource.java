package com.velbevik.data;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.AttractionQueries;
import com.velbevik.storage.CursorSource;

import java.util.ArrayList;
import java.util.Date;

/**
 * The places that carry a coupon, filtered and sorted as the other lists.
 */
public final class CouponCursorSource implements CursorSource {

	@Override
	public Cursor queryCursor(ArrayList<Integer> facilities, int subject, String orderType, Date sd, Date ed,
			AttractionDao dao, int maximumDistance, String params, int maxPop, Object filter, int filterType, String dateModifiedString) {
		return dao.queryPlaces("", AttractionQueries.attractionRankedColumns, params, subject, facilities,
				" and exists (select 1 from ZCOUPON where ZCOUPON.ZATTRACTION=ZATTRACTION.Z_PK)" + AttractionQueries.sortClause(orderType));
	}
}
