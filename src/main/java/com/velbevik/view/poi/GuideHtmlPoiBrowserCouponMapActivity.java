package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.AdsQuery;
import com.velbevik.storage.CursorSource;
import com.velbevik.view.map.MapViewActivity;

/**
 * A coupon tapped on the map, under the map screen's keys, returning to the map.
 */
public class GuideHtmlPoiBrowserCouponMapActivity extends AbstractGuideHtmlPoiCouponActivity {

	@Override
	protected final Class<?> getActivityClass() {
		return MapViewActivity.class;
	}

	@Override
	public final CursorSource createQuery() {
		return new AdsQuery(settings.getInt(getFileName()));
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openExploration(this);
	}
}
