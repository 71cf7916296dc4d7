/*
 * Pager over places on the user's way, sorted by a LocationSorter from currentLocation and kept
 * under the on-my-way list's keys.
 */
package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.LocationSorter;
import com.velbevik.view.browse.GuideBrowserOnMyWayListActivityNew;

public class GuideHtmlPoiOnMyWayActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final CursorSource createDataSource() {
		return new LocationSorter(currentLocation);
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		// Returns to the on-my-way map or list, depending on isMapModeEnabled.
		if (isMapModeEnabled()) {
			GuideNavigator.getInstance().openOnMyWayMap(this);
		} else {
			GuideNavigator.openOnMyWayList(poiId, this);
		}
	}

	@Override
	protected final Class<?> getPoiClass() {
		// Map mode does not change this key class, unlike the trip pager, whose key class switches
		// with it.
		return GuideBrowserOnMyWayListActivityNew.class;
	}
}
