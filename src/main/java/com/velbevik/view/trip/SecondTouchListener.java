/*
 * When the second toggle is touched, switches the reorder start to the current location, but only
 * once a location is known and passes checkArrival. In that case it unchecks the first toggle and
 * stores 1 under U_ORDER_STARTING_POINT.
 */
package com.velbevik.view.trip;

import android.view.MotionEvent;
import android.view.View;

import com.velbevik.util.AppPreferences;
import com.velbevik.location.LocationProvider;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

final class SecondTouchListener implements View.OnTouchListener {

	private final SwitchOrderDialog switchOrderDialog;

	SecondTouchListener(SwitchOrderDialog pane) {
		this.switchOrderDialog = pane;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (switchOrderDialog.currentLocation == null) {
			switchOrderDialog.currentLocation = LocationProvider.getInstance().getLocation();
		}
		if (switchOrderDialog.currentLocation != null && ((AbstractMtripActivity) switchOrderDialog.getActivity()).checkArrival(switchOrderDialog.currentLocation, switchOrderDialog.getDao(), false)) {
			switchOrderDialog.startingToggles.setFirstChecked(false);
			
			AppPreferences.setInt(switchOrderDialog.getActivity().getApplicationContext(), "U_ORDER_STARTING_POINT", 1);
		} else {
			// Otherwise a location request begins, and onLocationResult with the secondTB id
			// settles the toggles later.
			switchOrderDialog.startLocationService(R.id.secondTB, true);
		}
		// Returning true consumes the touch, so the button's own click handling does not toggle
		// it; the state is set through setFirstChecked.
		return true;
	}

}
