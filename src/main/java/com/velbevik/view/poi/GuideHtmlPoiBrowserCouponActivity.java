/*
 * Coupon pager reached from the coupon list. Its pages come from a CouponCursorSource, and leaving
 * it reopens the coupon list with the stored item id.
 */
package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.data.CouponCursorSource;
import com.velbevik.storage.CursorSource;
import com.velbevik.view.browse.GuideBrowserCouponListActivityNew;

/**
 * Pager over the coupon list, under the list's keys, returning to the list.
 */
public class GuideHtmlPoiBrowserCouponActivity extends AbstractGuideHtmlPoiCouponActivity {

	@Override
	protected final Class<?> getActivityClass() {
		return GuideBrowserCouponListActivityNew.class;
	}

	@Override
	public final CursorSource createQuery() {
		return new CouponCursorSource();
	}

	@Override
	public final void onLocationCheckRequired() {
		// The parent's handling runs before the list is reopened.
		super.onLocationCheckRequired();
		GuideNavigator.openCouponList(this, storedItemId, null);
	}
}
