/*
 * A POI pager for coupons related to one POI. Its list comes from a ListQuery seeded with the id
 * stored under its file-name key, and a location check opens the coupon list for poiId. Each key
 * getter adds this class's name to the inherited key, so its saved state stays apart from the
 * other AbstractGuideHtmlPoiActivity subclasses.
 */
package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.ListQuery;
import com.velbevik.view.browse.GuideBrowserCouponListActivityNew;

public class GuideHtmlCouponRelatedActivity extends
		AbstractGuideHtmlPoiActivity {

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance()
				.openCouponList(this, poiId, null);
	}

	@Override
	protected final Class<?> getPoiClass() {
		return GuideBrowserCouponListActivityNew.class;
	}

	@Override
	public final CursorSource createDataSource() {
		// The id is read under the extended getFileName() key defined below, not the inherited
		// one.
		return new ListQuery(settings.getInt(getFileName()));
	}

	@Override
	protected final Object getExtraState() {
		return super.getExtraState() + GuideHtmlCouponRelatedActivity.class.getName();
	}

	@Override
	public final String getFormat() {
		return super.getFormat() + GuideHtmlCouponRelatedActivity.class.getName();
	}

	@Override
	public final String getBaseUrl() {
		return super.getBaseUrl() + GuideHtmlCouponRelatedActivity.class.getName();
	}

	@Override
	public final String getFileName() {
		return super.getFileName() + GuideHtmlCouponRelatedActivity.class.getName();
	}

	@Override
	public final String getGuideName() {
		return super.getGuideName() + GuideHtmlCouponRelatedActivity.class.getName();
	}

	@Override
	public final String getHash() {
		return super.getHash() + GuideHtmlCouponRelatedActivity.class.getName();
	}

	@Override
	public final String tagKey() {
		return super.tagKey() + GuideHtmlCouponRelatedActivity.class.getName();
	}
}
