/*
 * Map variant near the accommodation. It keeps the parent's nearby query, header page and add
 * flow, but its list button opens the near-accommodation list.
 */
package com.velbevik.view.map;

import com.velbevik.GuideNavigator;
import com.velbevik.view.browse.GuideBrowserNearAccomodationListActivityNew;

public class GuideBrowserMapNearMyAccomodationActivity extends GuideBrowserMapActivity {

	@Override
	public final Class getSubjectClass() {
		return GuideBrowserNearAccomodationListActivityNew.class;
	}

	@Override
	public final void onLocationCheckRequired() {
		GuideNavigator.getInstance().openNearAccomodationListNav(this);
	}
}
