package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.ListQuery;

/**
 * Pager over the places related to a coupon, opened from the coupon's page, which it returns to.
 */
public class GuideHtmlPoiBrowserCouponRelatedActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final CursorSource createDataSource() {
		return new ListQuery(settings.getInt(getFileName()));
	}

	@Override
	protected final Object getExtraState() {
		return settings.getInt("ID_SHARE_POI" + GuideHtmlPoiBrowserCouponRelatedActivity.class.getName());
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openParent(this);
	}

	@Override
	protected final Class<?> getPoiClass() {
		return GuideHtmlPoiBrowserCouponRelatedActivity.class;
	}
}
