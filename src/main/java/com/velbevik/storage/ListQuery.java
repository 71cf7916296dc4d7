package com.velbevik.storage;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;

import java.util.ArrayList;
import java.util.Date;

/**
 * The places listed on a place's page (a tour's stops, a pass's places, a coupon's related
 * coupons), in the order the page lists them, for the pager opened from that list.
 */
public final class ListQuery implements CursorSource {

	private final int poiId;

	public ListQuery(int poiId) {
		this.poiId = poiId;
	}

	@Override
	public Cursor queryCursor(ArrayList<Integer> facilities, int subject, String orderType, Date sd, Date ed,
			AttractionDao dao, int maximumDistance, String params, int maxPop, Object filter, int filterType, String dateModifiedString) {
		return dao.getPopularAttractions(poiId);
	}
}
