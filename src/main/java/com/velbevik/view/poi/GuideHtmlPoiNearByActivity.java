package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.AroundMeQuery;
import com.velbevik.storage.CursorSource;

/**
 * Pager over the places near the POI stored under getFileName(), as PoiNearByFragment lists them.
 */
public class GuideHtmlPoiNearByActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final CursorSource createDataSource() {
		return new AroundMeQuery(null, settings.getInt(getFileName()), 1);
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		// The near-by list keeps the keys it wrote, so they are not written again.
		GuideNavigator.openNearByPlace(true, -1, -1, this, GuideHtmlPoiBrowserActivity.class);
	}

	@Override
	protected final Class<?> getPoiClass() {
		return GuideHtmlPoiNearByActivity.class;
	}
}
