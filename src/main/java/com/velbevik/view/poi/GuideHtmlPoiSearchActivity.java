package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.LocationCursorFactory;
import com.velbevik.view.MoreSearchPoiListActivity;

/**
 * Pager over the search results; the search text stored under messageKey is the query.
 */
public class GuideHtmlPoiSearchActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final CursorSource createDataSource() {
		return new LocationCursorFactory(currentLocation);
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openSearchPoi(this);
	}

	@Override
	protected final Class<?> getPoiClass() {
		return MoreSearchPoiListActivity.class;
	}
}
