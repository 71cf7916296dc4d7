package com.velbevik.view.poi;

import com.velbevik.view.browse.GuideBrowserFilteredListActivity;

/**
 * The browser pager under the filtered list's keys.
 */
public class GuideHtmlPoiBrowserFilteredActivity extends GuideHtmlPoiBrowserActivity {

	@Override
	protected final Class<?> getPoiClass() {
		return GuideBrowserFilteredListActivity.class;
	}
}
