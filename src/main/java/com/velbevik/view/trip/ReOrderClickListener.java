/*
 * Starts reordering the trip from the SwitchOrderDialog's reorder button, first showing a wait
 * text dialog.
 */
package com.velbevik.view.trip;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.location.LocationProvider;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

final class ReOrderClickListener implements View.OnClickListener {
	private final SwitchOrderDialog switchOrderDialog;

	ReOrderClickListener(SwitchOrderDialog pane) {
		this.switchOrderDialog = pane;
	}
	
	@Override
	public final void onClick(View v) {
		GuideNavigator.getInstance().showTextDialog(switchOrderDialog.getActivity().getSupportFragmentManager(),
				switchOrderDialog.getString(R.string.Cancel),
				switchOrderDialog.getString(R.string.Please_wait_while_we_re_order_your_trip_itinerary),
				R.string.Please_wait_while_we_re_order_your_trip_itinerary);
		// When the second toggle is checked, the start is the current location. It is fetched from
		// LocationProvider only if the dialog does not already know one.
		if (switchOrderDialog.startingToggles.isSecondChecked()) {
			if (switchOrderDialog.currentLocation == null) {
				switchOrderDialog.currentLocation = LocationProvider.getInstance().getLocation();
			}
			// A known location that passes checkArrival starts the reorder at once. Otherwise a
			// location request begins, and its answer returns to onLocationResult with the
			// reOrderBtn id.
			if (switchOrderDialog.currentLocation != null && ((AbstractMtripActivity)switchOrderDialog.getActivity()).checkArrival(switchOrderDialog.currentLocation, switchOrderDialog.getDao(), false)) {
				switchOrderDialog.startReorder();
			} else {
				switchOrderDialog.startLocationService(R.id.reOrderBtn, true);
			}
		} else {
			// With the first toggle checked, no location is needed.
			switchOrderDialog.startReorder();
		}

	}

	

}
