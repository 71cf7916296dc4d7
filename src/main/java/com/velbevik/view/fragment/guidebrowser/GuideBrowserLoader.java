/*
 * Cursor loader of GuideBrowserListFragment that queries places near the fragment's last location,
 * sorted by distance and filtered by its selected ids, category, search text and municipality.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.storage.NearbyCursorSource;
import com.velbevik.util.AppUtils;
import com.velbevik.view.async.AsyncCursorLoader;

final class GuideBrowserLoader extends AsyncCursorLoader {

	final int mode;

	final GuideBrowserListFragment owner;

	GuideBrowserLoader(GuideBrowserListFragment fragment, Context context, int i) {
		super(context);
		owner = fragment;
		mode = i;
	}

	@Override
	public final Object loadInBackground() {
		return loadCursor();
	}

	@Override
	public final Cursor loadCursor() {
		// With all cities off, no ids selected and search closed, there is nothing to query, so
		// null is returned.
		if (!owner.allCities)
			if (owner.selectedIds == null || owner.selectedIds.isEmpty())
				if (!owner.searchOpen) {
					return null;
				}
		// queried as the list's page queries its rows, so that a row's position is the page's
		return AppUtils.ensureCursorLoaded(new NearbyCursorSource(owner.lastLocation).queryCursor(owner.selectedIds,
				owner.categoryId, "distance", null, null, owner.getDao(), 0, owner.searchText, -1, null, -1, owner.municipalityKeyValue));
	}

	@Override
	protected final void onStartLoading() {
		// Turns the display button off and refreshes the fragment's data before the load begins.
		owner.displayButtonLayout.setEnabled(false);
		owner.initData();
		super.onStartLoading();
	}
}
