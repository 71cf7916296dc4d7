/*
 * Pager adapter that makes one PoiCouponFragment per cursor row, keyed by the row's first column.
 */
package com.velbevik.view.poi;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velbevik.view.adapter.CursorPagerAdapter;

/**
 * Builds one coupon page per cursor row.
 */
final class CouponPagerAdapter extends CursorPagerAdapter {

	CouponPagerAdapter(final FragmentManager fm, final Cursor cursor) {
		super(fm, cursor);
	}

	@Override
	public final synchronized Fragment createFragment(Cursor cursor) {
		// Column 0 is read at the cursor's current position, which the caller sets before this
		// runs.
		return PoiCouponFragment.newInstance(cursor.getInt(0));
	}
}
