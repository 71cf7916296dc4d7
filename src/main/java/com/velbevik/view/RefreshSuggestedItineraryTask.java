/*
 * Runs syncSuggestedFromWeb in the background for refresh requests and shows the swipe spinner
 * meanwhile. A result of -1 restarts the loader to show the stored data. A result of 0 shows an
 * error toast, but only when the internet check passes. The spinner is hidden in a finally block,
 * and cancelling the task cancels the activity's pending future.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

final class RefreshSuggestedItineraryTask extends AsyncTask {

	final GuideSuggestedItineraryActivity activity;

	RefreshSuggestedItineraryTask(GuideSuggestedItineraryActivity activity) {

		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {

		return activity.syncSuggestedFromWeb();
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
	protected final void onPostExecute(Object value) {

		final Integer result = (Integer) value;
		if (!activity.isFinishing()) {

			try {

				// The empty catch below discards any exception from these branches, and the
				// finally block still hides the spinner.
				if (result == -1) {

					activity.getSupportLoaderManager().restartLoader(0, null, activity);

				} else if (activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {

					MtripUtils.showStartToastResource(activity, R.string.An_error_has_occured__please_try_later);

				}
			}catch (Exception e) {}finally {

				if (activity.swipeRefresh != null) activity.swipeRefresh.setRefreshing(false);

			}
			super.onPostExecute(result);

		}
	}

	@Override
	protected final void onPreExecute() {

		if (activity.swipeRefresh != null) activity.swipeRefresh.setRefreshing(true);

	}

}
