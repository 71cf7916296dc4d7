/*
 * The host activity implements this to receive search selections and to supply the current query.
 */
package com.velbevik.view.fragment;

import com.skobbler.ngx.search.SKSearchResult;

public interface SearchResultListener {

	/** Perform poi result selected action. */
	void onPoiSelected(int poiId, int pos, int tripId, String query);

	void onSuggestionSelected(SKSearchResult result, String query);

	String getQuery();

}
