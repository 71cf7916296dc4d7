/*
 * On any touch of the first starting-point toggle, stores 0 under U_ORDER_STARTING_POINT, which
 * SwitchOrderDialog reads to preselect that toggle.
 */
package com.velbevik.view.trip;

import android.view.MotionEvent;
import android.view.View;

import com.velbevik.util.AppPreferences;

final class FirstTouchListener implements View.OnTouchListener {
	private final SwitchOrderDialog switchOrderDialog;

	FirstTouchListener(SwitchOrderDialog dialog) {
		this.switchOrderDialog = dialog;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The boolean returned by setInt becomes onTouch's result, which tells Android whether the
		// touch was consumed.
		return AppPreferences.setInt(switchOrderDialog.getActivity().getApplicationContext(), "U_ORDER_STARTING_POINT", 0);

	}

}
