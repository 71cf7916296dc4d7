/*
 * Pager over places near the current location, under the geofence list's keys. Leaving it runs the
 * parent's handling and then reopens the geofence list.
 */
package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.NearbyCursorSource;
import com.velbevik.view.browse.GuideBrowserGeofenceListActivityNew;

public class GuideHtmlPoiBrowserGeofenceActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final CursorSource createDataSource() {
		return new NearbyCursorSource(currentLocation);
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openGeofenceList(this);
	}

	@Override
	protected final Class<?> getPoiClass() {
		return GuideBrowserGeofenceListActivityNew.class;
	}
}
