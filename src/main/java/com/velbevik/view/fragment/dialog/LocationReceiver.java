/*
 * Broadcast receiver that unpacks a location broadcast and passes its mode, request code and
 * optional Location to the owning LocationDialogFragment, skipping delivery when the owner's
 * activity is gone. Missing extras default to -1, a missing location to null, and any exception is
 * logged instead of propagating.
 */
package com.velbevik.view.fragment.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.velbevik.util.AppUtils;

final class LocationReceiver extends BroadcastReceiver {
	
	final LocationDialogFragment owner;
	
	LocationReceiver(final LocationDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			new StringBuilder("starting dealing with BroadcastReceiver in AbstractMtripLocationFragment ")
					.append(intent.getIntExtra("mode", -1));
			AppUtils.logDebug();
			if (!owner.isActivityGone()) {
				if (intent != null) {
					owner.onLocationResult(intent.getIntExtra("mode", -1),
							intent.getIntExtra("LOCATION_SERVICE_REQUEST_CODE", -1),
							intent.hasExtra("BRODCAST_INFO_INTENT") ? (Location) intent.getParcelableExtra("BRODCAST_INFO_INTENT") : null);
				} else {
					owner.onLocationResult(-1, -1, null);
				}
			} 
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
}
