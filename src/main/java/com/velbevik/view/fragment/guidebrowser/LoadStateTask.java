/*
 * Loads the state of GuideBrowserListFragment off the UI thread, then fills its list. Progress 95
 * is shown before the load and hidden after a successful one. Search and adapter are set up when
 * step 2 is published, and the loader restarts only when the task returns true.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.os.AsyncTask;

import com.velbevik.location.LocationProvider;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;

final class LoadStateTask extends AsyncTask {

	final GuideBrowserListFragment owner;
	final DebugLog debugLog;

	LoadStateTask(GuideBrowserListFragment fragment, DebugLog log) {
		super();
		owner = fragment;
		debugLog = log;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		// Returns false and stops here when the fragment is inactive, has no guide model, or has
		// no category and no available guide.
		if (owner.isInactive())
			return Boolean.valueOf(false);
		owner.loadState();
		if (owner.guideModel == null)
			return Boolean.valueOf(false);
		if (owner.categoryId <= 0)
			if (!owner.guideModel.isGuideAvailable())
				return Boolean.valueOf(false);
		owner.lastLocation = LocationProvider.getInstance().getLastLocation();
		// Hands step 2 to the UI thread, so search and adapter are set while the trip is still
		// being read.
		publishProgress(new Object[] { Integer.valueOf(2) });
		owner.currentMunicipality = owner.getDao().getMainTrip();
		// Day index, period and trip id all come from the DAO's main trip.
		owner.dayIndex = owner.currentMunicipality.selectedDay;
		owner.dayPeriod = owner.currentMunicipality.durationDays;
		owner.tripId = owner.currentMunicipality.dayNumber;
		owner.getDao().refreshCurrentTile();
		return Boolean.valueOf(true);
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean result = (Boolean) obj;
		if (owner.isInactive())
			return;
		if (result.booleanValue()) {
			owner.reloadLoader();
			owner.hideProgress(95);
			return;
		} else {
			return;
		}
	}

	@Override
	protected final void onPreExecute() {
		owner.showProgress(95);
		owner.initViews();
	}

	@Override
	protected final void onProgressUpdate(Object params[]) {
		if (owner.isInactive())
			return;
		if (params != null && params.length > 0 && params[0] != null)
			try {
				Integer integer = Integer.valueOf(params[0].toString());
				switch (integer.intValue()) {
				case 2:
					owner.initSearch();
					owner.recyclerView
							.setAdapter(owner.adapter);
					owner.bindViews(owner.mapButton);
					break;
				default:
					break;
				}
			} catch (Exception exception) {
				AppUtils.logException(exception, false);
			}
	}

}
