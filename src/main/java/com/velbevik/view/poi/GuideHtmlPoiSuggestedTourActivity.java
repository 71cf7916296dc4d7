package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.ListQuery;

/**
 * Pager over a tour's stops, opened from the tour's page, which it returns to.
 */
public class GuideHtmlPoiSuggestedTourActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final CursorSource createDataSource() {
		// The tour's id is stored under getFileName(), the tapped stop's row under getGuideName().
		return new ListQuery(settings.getInt(getFileName()));
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openParent(this);
	}

	@Override
	protected final Class<?> getPoiClass() {
		return GuideHtmlPoiSuggestedTourActivity.class;
	}
}
