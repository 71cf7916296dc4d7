/*
 * Loads the trip cursor off the main thread for TripListFragment, reading the fragment's
 * facebookSession flag at load time.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.util.AppUtils;
import com.velbevik.view.async.AsyncCursorLoader;

final class TripLoader extends AsyncCursorLoader{
	final TripListFragment fragment;
	
	TripLoader(TripListFragment fragment,Context context) {
		super(context);
		this.fragment = fragment;
	}	

	@Override
	public final Object loadInBackground() {
		return loadCursor();
	}	

	@Override
	public final Cursor loadCursor() {
		// facebookSession chooses the coming (true) or the past (false) voyages.
		Cursor cursor = fragment.getTripDao().findCurrentPeriodLocation(fragment.facebookSession);
		// The cursor passes through ensureCursorLoaded while still on the background thread,
		// before it is delivered to onLoadFinished.
		return AppUtils.ensureCursorLoaded(cursor);
	}
	

	@Override
	protected final void onStartLoading() {
		super.onStartLoading();
	}
}
