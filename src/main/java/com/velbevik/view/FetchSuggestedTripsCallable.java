/*
 * Wraps the suggested-trips download from the auth service as a Callable, so the activity can run
 * it on its executor and block on the Future. Any exception is logged and becomes a null result.
 */
package com.velbevik.view;

import android.content.Context;

import com.velbevik.storage.AuthService;
import com.velbevik.util.AppUtils;

import java.util.concurrent.Callable;

import org.json.JSONArray;

final class FetchSuggestedTripsCallable implements Callable {

	final GuideSuggestedItineraryActivity activity;
	final AuthService authService;
	final Context context;

	FetchSuggestedTripsCallable(GuideSuggestedItineraryActivity activity, AuthService authService, Context context) {

		this.activity = activity;
		this.authService = authService;
		this.context = context;
	}

	@Override
	public final Object call() throws Exception {

		return fetchSuggestions();
	}

	private JSONArray fetchSuggestions() {

		JSONArray result = null;
		try {

			result = authService.loadSuggestedTrips(context);

		} catch (Exception ignored) {

			// A null return makes syncSuggestedFromWeb stop with 0, the same as an empty array.
			AppUtils.logException(ignored, false);
		}
		return result;
	}

}
