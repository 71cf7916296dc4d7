/*
 * Fetches a category summary from the DAO off the main thread, then opens either a single-coupon
 * screen or a coupon list for that category. Message 95 goes to the activity's handler before the
 * query runs, and onPostExecute calls hideProgress on the fragment before it uses the result.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.view.AbstractMtripActivity;

import java.util.Arrays;

final class AccommodationTask extends AsyncTask<Void, Void, Object[]> {

	final int categoryId;
	final GuideActivityFragment fragment;

	AccommodationTask(GuideActivityFragment fragment, int categoryId) {
		this.fragment = fragment;
		this.categoryId = categoryId;
	}

	/**
	 * Any exception is swallowed and null is returned, so onPostExecute hides the progress and
	 * opens nothing.
	 */
	private Object[] loadCounts() {
		Object[] res = null;
		try {
			res = fragment.getDao().getCategorySummary(categoryId);
		} catch (Exception e) {
		}
		return res;
	}

	@Override
	protected Object[] doInBackground(Void... voids) {
		return loadCounts();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		((AbstractMtripActivity) fragment.getActivity()).sendHandlerMessage(95);
	}

	@Override
	protected void onPostExecute(Object[] counts) {
		super.onPostExecute(counts);
		if (!fragment.isGone()) {
			fragment.hideProgress();
			if (counts == null) {
				return;
			}
			// Both counts are read from their string form. For example, "1" opens the single view
			// and "3" opens the list. Either way, counts[2] is passed as a one-element id list.
			int couponCount = Integer.valueOf(counts[0].toString());
			if (couponCount <= 1) {
				GuideNavigator.getInstance().openCouponSingle(Arrays.asList(Integer.valueOf(counts[2].toString())), categoryId, fragment.getActivity());
			} else {
				GuideNavigator.getInstance().openCouponList(fragment.getActivity(), categoryId, Arrays.asList(Integer.valueOf(counts[2].toString())));
			}
		}
	}

}
