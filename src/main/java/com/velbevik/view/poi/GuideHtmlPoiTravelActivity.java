package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.PoiCursorSource;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.GuideVoyageActivity;

/**
 * Pager opened from a voyage's POI row. Its keys are the voyage screen's, and the shared POI id
 * that the row stores is handed to the query.
 */
public class GuideHtmlPoiTravelActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final CursorSource createDataSource() {
		return new PoiCursorSource();
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openVoyage(this);
	}

	@Override
	protected final Object getExtraState() {
		SessionUtils.init(getApplicationContext());
		return settings.getInt("ID_SHARE_POI" + GuideHtmlPoiTravelActivity.class.toString() + "_" + SessionUtils.getGuideKey());
	}

	@Override
	protected final Class<?> getPoiClass() {
		return GuideVoyageActivity.class;
	}
}
