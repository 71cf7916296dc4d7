package com.velbevik.data;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.AttractionQueries;
import com.velbevik.storage.CursorSource;

import java.util.ArrayList;
import java.util.Date;

/**
 * The coupons: the rows of the coupon subject, in the chosen categories (the picker's "All", -1,
 * takes them all), filtered and sorted as the other lists.
 */
public final class CouponCursorSource implements CursorSource {

	@Override
	public Cursor queryCursor(ArrayList<Integer> facilities, int subject, String orderType, Date sd, Date ed,
			AttractionDao dao, int maximumDistance, String params, int maxPop, Object filter, int filterType, String dateModifiedString) {
		return dao.queryPlaces("", AttractionQueries.attractionRankedColumns, params, subject,
				facilities != null && facilities.contains(-1) ? null : facilities, AttractionQueries.sortClause(orderType));
	}
}
