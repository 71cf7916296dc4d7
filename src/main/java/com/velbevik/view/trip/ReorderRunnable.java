/*
 * Rebuilds the trip itinerary off the UI thread, started by SwitchOrderDialog.startReorder. It
 * then posts the dialog's dismissTask back to the UI thread.
 */
package com.velbevik.view.trip;

import android.content.Context;

import com.velbevik.util.AppPreferences;
import com.velbevik.model.DayPlan;
import com.velbevik.itinerary.ItineraryBuilder;

import org.mapsforge.a.a.a_2;

final class ReorderRunnable implements Runnable {
	private final SwitchOrderDialog switchOrderDialog;
	private final DayPlan trip;

	ReorderRunnable(SwitchOrderDialog dialog, DayPlan trip) {
		this.switchOrderDialog = dialog;
		this.trip = trip;
	}
	
	@Override
	public final void run() {
		final Context activity = switchOrderDialog.getActivity();
		if (activity == null) {
			// Without an activity there is no context to build with, and dismissTask is not posted
			// either.
			return;
		}
		// The accommodation found for the selected day is the start when starting points are
		// enabled and either the first toggle is checked or no location is known. Otherwise the
		// current location, wrapped in a_2, is used.
		if (AppPreferences.getInstance(activity.getApplicationContext()).showStartingPoint && (switchOrderDialog.startingToggles.isFirstChecked() || switchOrderDialog.currentLocation == null)) {
			new ItineraryBuilder(activity.getApplicationContext(), trip, switchOrderDialog.getDao(), switchOrderDialog.getDao().findAccommodation(trip.selectedDay, trip.dayNumber, false));
		} else {
			if (switchOrderDialog.currentLocation != null) {
				new ItineraryBuilder(activity.getApplicationContext(), trip, switchOrderDialog.getDao(),
						new a_2(switchOrderDialog.currentLocation));
			}
		}
		// If starting points are off and no location is known, no builder is created, but
		// dismissTask still runs.
		if (switchOrderDialog.dismissTask != null && !switchOrderDialog.isActivityGone()) {
			switchOrderDialog.getActivity().runOnUiThread(switchOrderDialog.dismissTask);
		}

	}

}
