package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.TripCursorQuery;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.trip.TripActivity;

/**
 * Pager over the trip's visits, opened from the trip list or the trip map. Its map-mode and POI-id
 * keys are the ones GuideHtmlUserPoiRelatedFromTripActivity extends with this class name.
 */
public class GuideHtmlPoiTripActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final CursorSource createDataSource() {
		return new TripCursorQuery();
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openTrip(this, true);
	}

	@Override
	public final String getBaseUrl() {
		return "KY_MAP_MODE_" + TripMapActivity.class.getName();
	}

	@Override
	public final String getFileName() {
		return "id_poi_key_of_br_" + TripActivity.class.getName();
	}

	@Override
	protected final Class<?> getPoiClass() {
		// Map mode goes to the trip map screen; otherwise it goes to the trip screen.
		return isMapModeEnabled() ? TripMapActivity.class : TripActivity.class;
	}
}
