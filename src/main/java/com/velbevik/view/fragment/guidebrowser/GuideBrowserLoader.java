package com.velbevik.view.fragment.guidebrowser;

import android.content.Context;
import android.database.Cursor;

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
		// With no city mode, no selected ids and a closed search there is nothing to list, so the
		// result is null.
		if (!owner.allCities)
			if (owner.selectedIds == null || owner.selectedIds.isEmpty())
				if (!owner.searchOpen) {
					return null;
				}
		return AppUtils.ensureCursorLoaded(owner
				.getDao().getPoisByDistance(
						owner.categoryId,
						owner.lastLocation != null ? new org.mapsforge.a.a.a_2(owner.lastLocation)
								: null, owner.searchText, owner.selectedIds));
	}

	@Override
	protected final void onStartLoading() {
		// The button layout is disabled and the data reset before the load starts.
		owner.displayButtonLayout.setEnabled(false);
		owner.initData();
		super.onStartLoading();
	}
}
