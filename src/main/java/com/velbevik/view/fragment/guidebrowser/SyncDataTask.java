/*
 * Adds a visit for the owner's pending POI through the DAO on a background thread, using the
 * owner's day index, day period and the current municipality's day number. Once it finishes, and
 * if the owner is still active, a true result takes the add/remove button out of add mode.
 * refreshPosition then runs for any non-null result.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.os.AsyncTask;

import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

final class SyncDataTask extends AsyncTask {

	final GuideBrowserListFragment owner;

	SyncDataTask(GuideBrowserListFragment fragment) {
		super();
		owner = fragment;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		return syncData();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean result = (Boolean) obj;
		super.onPostExecute(result);
		if (owner.isInactive())
			return;
		if (result == null)
			return;
		if (result.booleanValue()) {
			owner.addRemoveButton.setAddMode(false);
		}
		owner.refreshPosition();
	}

	private Boolean syncData() {
		try {
			return owner.getDao().addVisit(
					owner.pendingPoiId,
					owner.dayIndex,
					owner.dayPeriod,
					owner.currentMunicipality.dayNumber,
					(AbstractMtripActivity) owner
							.getActivity());
		} catch (Exception exception) {
			// An exception is logged and reported as false.
			AppUtils.logException(exception, false);
		}
		return Boolean.valueOf(false);
	}
}
