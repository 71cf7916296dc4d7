/*
 * The ads variant of the POI pager: it queries an AdsQuery seeded with the id stored under its
 * file-name key, and it returns to the guide on a location check. Its map-mode and file-name keys
 * are named after GuideAdsActivity instead of this class, followed by the guide id.
 */
package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.AdsQuery;
import com.velbevik.storage.CursorSource;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.GuideAdsActivity;

public class GuideHtmlPoiAdsActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openGuide(this);
	}

	@Override
	protected final Class<?> getPoiClass() {
		return GuideAdsActivity.class;
	}

	@Override
	public final CursorSource createDataSource() {
		return new AdsQuery(settings.getInt(getFileName()));
	}

	@Override
	public final String getBaseUrl() {
		final String name = GuideAdsActivity.class.getName();
		SessionUtils.init(getApplicationContext());
		return "KY_MAP_MODE_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String getFileName() {
		final String name = GuideAdsActivity.class.getName();
		SessionUtils.init(getApplicationContext());
		return "id_poi_key_of_br_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}
}
