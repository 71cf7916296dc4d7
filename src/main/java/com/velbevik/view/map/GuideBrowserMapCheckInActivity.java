/*
 * Map variant for check-ins. It keeps the parent's nearby query and add flow. Its list button
 * opens the check-in list, and a header tap opens the check-in POI pager instead of the list page.
 */
package com.velbevik.view.map;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.view.browse.GuideBrowserCheckInListActivityNew;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCheckInActivity;

public class GuideBrowserMapCheckInActivity extends GuideBrowserMapActivity {

	/**
	 * This returns the same class as the parent, so the list's keys stay unchanged.
	 */
	@Override
	public final Class getSubjectClass() {
		return GuideBrowserCheckInListActivityNew.class;
	}

	/**
	 * The check-in page reads its map mode under this key, which has no guide id.
	 */
	@Override
	public final String getBaseUrl() {
		return "KY_MAP_MODE_" + GuideBrowserMapCheckInActivity.class.getName();
	}

	@Override
	public final void onLocationCheckRequired() {
		GuideNavigator.getInstance().openCheckInList(this);
	}

	@Override
	protected final void bindHeader(View view) {
		GuideNavigator.getInstance().openHtmlPoi(this, GuideHtmlPoiBrowserCheckInActivity.class);
	}
}
