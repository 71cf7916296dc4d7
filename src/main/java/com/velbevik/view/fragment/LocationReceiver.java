/*
 * Turns local broadcasts into calls on the BasePrefsFragment it was built with. A null intent
 * yields onLocationResult(-1, -1, null). While the fragment is not gone, mode 233542343 carries a
 * Play services ConnectionResult or Status to handle, and only MediumGreenGpsWaitingFragment and
 * AbstractMapFragment act on it. Any other mode forwards the mode, the request code and an
 * optional Location to onLocationResult. Exceptions are logged and swallowed.
 */
package com.velbevik.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.map.AbstractMapFragment;

final class LocationReceiver extends BroadcastReceiver {
	final BasePrefsFragment locationFragment;

	LocationReceiver(BasePrefsFragment locationFragment) {
		this.locationFragment = locationFragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			if (intent != null) {
				new StringBuilder(
						"AbstractMtripLocationFragment: starting dealing with BroadcastReceiver in AbstractMtripLocationFragment ")
								.append(intent.getIntExtra("mode", -1));
				AppUtils.doNothingG();
				if (!locationFragment.isFragmentGone()) {
					final boolean broadcastGpsBackBroadcastMode =
							233542343 == intent.getIntExtra("mode", -1);
					// With mode 233542343 and any other fragment type, nothing happens, because
					// the else-if below excludes this mode.
					if (broadcastGpsBackBroadcastMode && (locationFragment instanceof MediumGreenGpsWaitingFragment
							|| locationFragment instanceof AbstractMapFragment)) {
						final Parcelable pa = intent.getParcelableExtra("BRODCAST_INFO_INTENT");
						if (pa != null) {
							if (pa instanceof ConnectionResult) {
								ConnectionResult connectionResult = (ConnectionResult) pa;
								// A resolvable result launches its resolution on the fragment's
								// activity with request code 55. Otherwise an error report is sent
								// with the error message, or with the object's toString when the
								// message is blank.
								if (connectionResult.hasResolution()) {
									connectionResult.startResolutionForResult(locationFragment.getActivity(), 55);
								} else if (!AppUtils.isBlankString(connectionResult.getErrorMessage())) {
									GuideNavigator.sendErrorReport(
											(AbstractMtripActivity) locationFragment.getActivity(),
											connectionResult.getErrorMessage());
								} else {
									GuideNavigator.sendErrorReport(
											(AbstractMtripActivity) locationFragment.getActivity(), pa.toString());
								}
							} else if (pa instanceof Status) {
								Status status = (Status) pa;
								// A Status is handled the same way: resolution with code 55, else
								// its status message or its toString.
								if (status.hasResolution()) {
									((Status) pa).startResolutionForResult(locationFragment.getActivity(), 55);
								} else if (!AppUtils.isBlankString(status.getStatusMessage())) {
									GuideNavigator.sendErrorReport(
											(AbstractMtripActivity) locationFragment.getActivity(),
											status.getStatusMessage());
								} else {
									GuideNavigator.sendErrorReport(
											(AbstractMtripActivity) locationFragment.getActivity(), pa.toString());
								}
							}
						}
					} else if (!broadcastGpsBackBroadcastMode) {

						// Missing extras give -1. The Location is null without
						// BRODCAST_INFO_INTENT, and a value of another type fails the cast and
						// ends in the catch below.
						locationFragment.onLocationResult(intent.getIntExtra("mode", -1),
								intent.getIntExtra("LOCATION_SERVICE_REQUEST_CODE", -1),
								intent.hasExtra("BRODCAST_INFO_INTENT") ? (Location) intent
										.getParcelableExtra("BRODCAST_INFO_INTENT") : null);
					}

				}
			} else {
				locationFragment.onLocationResult(-1, -1, null);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

}
