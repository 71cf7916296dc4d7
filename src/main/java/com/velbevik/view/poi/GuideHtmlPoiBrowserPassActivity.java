package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.ListQuery;

/**
 * Pager over the places a pass gives access to, opened from the pass's page, which it returns to.
 */
public class GuideHtmlPoiBrowserPassActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final CursorSource createDataSource() {
		return new ListQuery(settings.getInt(getFileName()));
	}

	@Override
	protected final void restoreState() {
		// The pass's page stores only the pass's id, which stands in for the subject.
		poiId = settings.getInt(getFileName());
		super.restoreState();
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openParent(this);
	}

	@Override
	protected final Class<?> getPoiClass() {
		return GuideHtmlPoiBrowserPassActivity.class;
	}
}
