package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.data.CouponCursorSource;
import com.velbevik.storage.CursorSource;
import com.velbevik.view.browse.GuideBrowserCouponListActivityNew;

/**
 * The coupons of one category under the coupon list's keys, opened from the guide's home, which
 * it returns to.
 */
public class GuideHtmlPoiBrowserCouponSingleActivity extends AbstractGuideHtmlPoiCouponActivity {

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
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openGuide(this);
	}
}
