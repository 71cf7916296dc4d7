/*
 * Removes one item from the current trip on a background thread, then shows the city area dialog
 * on the main thread.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.view.trip.CityAreaDialog;

final class DeleteItemTask extends AsyncTask<Void, Void, Void>{

	final ArcMenuTripPagerFragment owner;
	final int itemId;

	DeleteItemTask(ArcMenuTripPagerFragment fragment, int id) {
		super();
		owner = fragment;
		itemId = id;
	}
	@Override
	protected Void doInBackground(Void... params) {
		return deleteItem();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		GuideNavigator.getInstance();
		CityAreaDialog.show(owner.getChildFragmentManager());
	}

	private Void deleteItem() {
		try {
			// Uses the owner's trip dayNumber and endIndex. Any exception, including one from a
			// null trip, is logged, and the dialog still opens afterwards.
			owner.getDataManager().removeDayAt(itemId, owner.trip.dayNumber, owner.trip.endIndex);
		} catch (Exception exp) {
			AppUtils.logException(exp, false);
		}
		return null;
	}

}
