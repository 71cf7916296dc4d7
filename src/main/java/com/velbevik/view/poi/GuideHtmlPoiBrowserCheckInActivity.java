package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.NearbyCursorSource;
import com.velbevik.view.browse.GuideBrowserCheckInListActivityNew;
import com.velbevik.view.map.GuideBrowserMapCheckInActivity;

/**
 * A check-in variant that pages through POIs near currentLocation. After a location check it opens
 * the check-in map if map mode is on, else the check-in list. Its map-mode key is the prefix plus
 * the map activity's class name, with no guide id, so every guide shares that key.
 */
public class GuideHtmlPoiBrowserCheckInActivity extends
		AbstractGuideHtmlPoiActivity {

	@Override
	public final CursorSource createDataSource() {
		return new NearbyCursorSource(currentLocation);
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		if (isMapModeEnabled()) {
			GuideNavigator.getInstance().openCheckInMap(this);
		} else {
			GuideNavigator.getInstance().openCheckInList(this);
		}
	}

	@Override
	protected final Class<?> getPoiClass() {
		return GuideBrowserCheckInListActivityNew.class;
	}

	@Override
	public final String getBaseUrl() {
		return "KY_MAP_MODE_"
				+ GuideBrowserMapCheckInActivity.class.getName();
	}
}
