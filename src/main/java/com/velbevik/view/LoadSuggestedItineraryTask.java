/*
 * Runs the first load of the itinerary screen. In the background it stores the title, clears the
 * main trip, starts the loader on the main thread, syncs suggestions from the web when no shared
 * template is stored, and returns the main trip. On the main thread it shows the swipe spinner
 * first. Afterwards it copies the trip's start and end day numbers into the activity, restarts the
 * loader and hides the spinner. Cancelling the task also cancels the activity's pending future.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.DayPlan;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class LoadSuggestedItineraryTask extends AsyncTask {

	final GuideSuggestedItineraryActivity activity;

	LoadSuggestedItineraryTask(GuideSuggestedItineraryActivity activity) {

		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {

		return loadItinerary();
	}

	@Override
	protected final void onCancelled(Object result) {

		super.onCancelled(result);
		if (activity.pendingFuture != null) activity.pendingFuture.cancel(true);

	}

	@Override
	protected final void onCancelled() {

		super.onCancelled();
		if (activity.pendingFuture != null) activity.pendingFuture.cancel(true);

	}

	@Override
	protected final void onPostExecute(Object dayPlan) {

		final DayPlan itin = (DayPlan) dayPlan;
		if (!activity.isFinishing()) {

			if (itin != null) {

				activity.selectedTripId = itin.getStartDayNumber();
				activity.suggestedTripId = itin.getEndDayNumber();

			}
			activity.getSupportLoaderManager().restartLoader(0, null, activity);
			if (activity.swipeRefresh != null) activity.swipeRefresh.setRefreshing(false);

		}
	}

	@Override
	protected final void onPreExecute() {

		// This call comes before the null check below, so swipeRefresh must already be set.
		// onSetup assigns it before it executes this task.
		activity.swipeRefresh.setProgressViewOffset(false, 0, AppUtils.dpToPx(24, activity.getResources().getDisplayMetrics()));
		if (activity.swipeRefresh != null) activity.swipeRefresh.setRefreshing(true);

	}

	private DayPlan loadItinerary() {

		final AttractionDao dao = activity.getDatabase();
		try {

			activity.title = activity.getString(R.string.My_Itinerary___STRING, dao.getGuideName(true));
			dao.clearMainTrip();
			// The loader manager takes calls on the main thread only.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					activity.getSupportLoaderManager().initLoader(0, null, activity);
				}
			});
			if (!dao.hasSharedTemplate()) {

				activity.syncSuggestedFromWeb();

			}
		} catch (Exception ignored) {

			AppUtils.logException(ignored, false);
		}
		// Returns null once the activity is finishing. After a failure above is logged, the main
		// trip is still read.
		return !activity.isFinishing() && dao != null ? dao.getMainTrip() : null;
	}

}
