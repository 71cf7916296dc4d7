package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.AdsQuery;
import com.velbevik.storage.CursorSource;

/**
 * The page of the POI a geofence notification names: its pk comes as the "_id" extra, and back
 * returns to the screen the notification was opened over.
 */
public class GuideHtmlPoiGeofenceActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final CursorSource createDataSource() {
		return new AdsQuery(getIntent().getIntExtra("_id", -1));
	}

	@Override
	protected final void restoreState() {
		// No list wrote a subject for this screen, so the notified POI stands in for it.
		poiId = getIntent().getIntExtra("_id", -1);
		super.restoreState();
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openParent(this);
	}

	@Override
	protected final Class<?> getPoiClass() {
		return GuideHtmlPoiGeofenceActivity.class;
	}
}
