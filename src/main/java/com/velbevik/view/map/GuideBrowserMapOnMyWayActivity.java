/*
 * Map variant for places on the user's way. Rows come from a LocationSorter on the current
 * location, the list button opens the on-my-way list for subjectId, and a header tap opens the
 * on-my-way POI pager.
 */
package com.velbevik.view.map;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.LocationSorter;
import com.velbevik.view.browse.GuideBrowserOnMyWayListActivityNew;
import com.velbevik.view.poi.GuideHtmlPoiOnMyWayActivity;

public class GuideBrowserMapOnMyWayActivity extends GuideBrowserMapActivity {

	@Override
	public final Class getSubjectClass() {
		return GuideBrowserOnMyWayListActivityNew.class;
	}

	@Override
	public final CursorSource restartTripLoader() {
		return new LocationSorter(currentLocation);
	}

	@Override
	public final void onLocationCheckRequired() {
		GuideNavigator.openOnMyWayList(subjectId, this);
	}

	@Override
	protected final void bindHeader(View view) {
		GuideNavigator.getInstance().openHtmlPoi(this, GuideHtmlPoiOnMyWayActivity.class);
	}
}
