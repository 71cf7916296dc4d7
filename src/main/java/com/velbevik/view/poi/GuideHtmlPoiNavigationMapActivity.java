package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.AdsQuery;
import com.velbevik.storage.CursorSource;
import com.velbevik.view.map.MapViewActivity;

/**
 * The page of a POI tapped on the map: the map stores its id under the map screen's keys, at
 * pager position 0.
 */
public class GuideHtmlPoiNavigationMapActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final CursorSource createDataSource() {
		return new AdsQuery(settings.getInt(getFileName()));
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openExploration(this);
	}

	@Override
	protected final Class<?> getPoiClass() {
		return MapViewActivity.class;
	}
}
