package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.location.LocationProvider;
import com.velbevik.storage.AroundMeQuery;
import com.velbevik.storage.CursorSource;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;

/**
 * Pages through POIs near the last known location and reopens the around-me screen after a
 * location check. Its format, file-name, position and tag keys use getClass(), so a further
 * subclass gets keys of its own. This variant has no date or sort keys: newStartDateKey,
 * newEndDateKey and getCountry return null.
 */
public class GuideHtmlPoiAroundMeActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final CursorSource createDataSource() {
		AroundMeQuery query;
		// The normal path passes -1 as the id. If building the query from the last location
		// throws, a query without a point is used, seeded with the id stored under getFileName().
		try {
			query = new AroundMeQuery(new org.mapsforge.a.a.a_2(LocationProvider.getInstance()
					.getLastLocation()), -1,
					0);
		} catch (final Exception e) {
			AppUtils.logException(e, false);
			query = new AroundMeQuery(null,
					settings.getInt(getFileName()),
					0);
		}
		return query;
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openAroundMe(this);
	}

	@Override
	protected final Class<?> getPoiClass() {
		return GuideHtmlPoiAroundMeActivity.class;
	}

	@Override
	public final String getFormat() {
		final String name = getClass().getName();
		SessionUtils.init(getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String newStartDateKey() {
		return null;
	}

	@Override
	public final String newEndDateKey() {
		return null;
	}

	@Override
	public final String getCountry() {
		return null;
	}

	@Override
	public final String getFileName() {
		final String name = getClass().getName();
		SessionUtils.init(getApplicationContext());
		return "id_poi_key_of_br_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String getGuideName() {
		final String name = getClass().getName();
		SessionUtils.init(getApplicationContext());
		return "CURRENT_POSITION_POI_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String tagKey() {
		final String name = getClass().getName();
		SessionUtils.init(getApplicationContext());
		return "KY_KEY_TAG_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}
}
