/*
 * Gathers a POI's visit status in the background and, on the UI thread, opens either the coupon
 * list or a single coupon. The background step packs three values into an Object array, and
 * onPostExecute unpacks them by position, so the order must match on both sides.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.os.AsyncTask;

import com.velbevik.GuideNavigator;

import java.util.Arrays;
import java.util.List;

final class VisitQueryTask extends AsyncTask<Void, Void, Object[]>
{
	final GuideActivity activity;
	final int poiId;
	final int categoryId;
	VisitQueryTask(GuideActivity activity, int poiId, int categoryId)
	{
		this.activity = activity;
		this.poiId = poiId;
		this.categoryId = categoryId;
	}
	@Override
	protected final Object[] doInBackground(Void[] params)
	{
		return queryVisitStatus();
	}
	@Override
	protected final void onPostExecute(Object[] result)
	{
		super.onPostExecute(result);
		// A null result means the query threw, and nothing opens.
		if (!activity.isFinishing() && result != null && result.length == 3)
		{
			Boolean hasSeveralVisits = Boolean.valueOf(result[0].toString());
			@SuppressWarnings("unchecked")
			List<Integer> visits = (List<Integer>) result[1];
			Boolean visitedCategory = Boolean.valueOf(result[2].toString());
			// The list opens only when there is more than one visit and the category test passed.
			// For example, categoryId 0 with three visits opens the list, while one visit opens
			// the single coupon.
			if (hasSeveralVisits && visitedCategory)
				GuideNavigator.getInstance().openCouponList(activity, poiId, visits);
			else
				GuideNavigator.getInstance().openCouponSingle(visits, poiId, activity);
		}
	}
	private Object[] queryVisitStatus()
	{
		Cursor cVisits = null;
		try
		{
			cVisits = activity.getDatabase().queryVisits(poiId, false);
			Object[] result = new Object[3];
			result[0] = cVisits.getCount() > 1; // true if multiple visits
			// A one-element list holding just the category id.
			result[1] = Arrays.asList(categoryId);
			// A category id of zero or less passes without a database lookup.
			result[2] = categoryId <= 0 || activity.getDatabase().hasVisit(poiId, categoryId);
			return result;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			// The cursor is closed on both the success path and the exception path.
			if (cVisits != null)
			{
				cVisits.close();
			}
		}
	}
}
