/*
 * Pager over the pass-tour places sorted by name, under the pass-tour list's keys. Leaving it runs
 * the parent's handling and then reopens that list for poiId.
 */
package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.NameSorter;
import com.velbevik.view.browse.GuideBrowserListPassTourActivityNew;

public class GuideHtmlPoiBrowserListPassTourActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final CursorSource createDataSource() {
		return new NameSorter();
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		GuideNavigator.getInstance().openPassTourList(poiId, this);
	}

	@Override
	protected final Class<?> getPoiClass() {
		return GuideBrowserListPassTourActivityNew.class;
	}
}
