/*
 * Base dialog fragment for dialogs that react to location updates and permission results. While
 * resumed, and only if the subclass reports location as enabled, it listens on a local broadcast
 * action through LocationReceiver, which calls back onLocationResult. startLocationService asks
 * LocationService for a location under the same check. It also wraps show and dismiss so their
 * exceptions are logged instead of thrown, exposes the host activity's databases under several
 * names, and turns a denied location, camera or storage permission into a prompt pointing the user
 * to settings.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.JournalDatabase;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.LocationService;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

public abstract class LocationDialogFragment extends DialogFragment {

	@Override
	public void show(FragmentManager manager, String tag){
		// show can throw, for example once the host's state has been saved; such failures are
		// logged rather than crashing the app.
		try {
			super.show(manager, tag);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
	
	@Override
    public void dismiss(){
		try {
			super.dismiss();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
    }
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title bar is removed and the background made transparent so the dialog's own layout
        // supplies all visible framing; requestFeature must run before content is set, hence here
        // on creation.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
	
	/**
	 * Casts the host activity, so every DAO getter needs an attached host extending
	 * AbstractMtripActivity, or a NullPointerException or ClassCastException follows.
	 */
	public final AttractionDao getDao() {
		return ((AbstractMtripActivity) getActivity()).getDatabase();
	}

	public final AttractionDao getDb() {
		return getDao();
	}

	/** The same helpers under the other names the dialogs use. */
	public final AttractionDao getDatabase() {
		return getDao();
	}

	public final JournalDatabase getTripManager() {
		return getDaoU();
	}

	public final AttractionDao getDataSource() {
		return getDao();
	}

	public final TripDao getLocalDatabase() {
		return getDaoV();
	}

	public final JournalDatabase getJournalModel() {
		return getDaoU();
	}

	/**
	 * Returns null rather than throwing when the fragment is detached.
	 */
	public final android.content.Context getAppContext() {
		return getActivity() == null ? null : getActivity().getApplicationContext();
	}

	public final boolean isUnavailable() {
		return isActivityGone();
	}

	public final boolean isGone() {
		return isActivityGone();
	}

	public final boolean isFragmentDestroyed() {
		return isActivityGone();
	}

	public final boolean isCancelled() {
		return isActivityGone();
	}

	public final JournalDatabase getDaoU() {
		return ((AbstractMtripActivity) getActivity()).getTripDataManager();
	}
	
	public final TripDao getDaoV() {
		return ((AbstractMtripActivity) getActivity()).getLocalDatabase();
	}
	
	/**
	 * True when detached or when the host is finishing; callers use it to skip UI and preference
	 * work at those times.
	 */
	public final boolean isActivityGone() {
		return getActivity() == null || getActivity().isFinishing();
	}

	public final boolean isFragmentDetached() {
		return isActivityGone();
	}

	/**
	 * Returns 1147 when no request was needed (below API 23 or already granted) and 1140 when a
	 * request was just started; the answer arrives later in onRequestPermissionsResult under
	 * request code 51.
	 */
	public final int requestLocationPermission() {
		int result = 1147;
		// Runtime permissions exist only from API 23 (M); on older versions the install-time grant
		// is taken as given.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 51);
			result = 1140;
		}
		return result;
	}

	/** requestLocationPermission, under the name the dialogs use. */
	public final int getLocationStatus() {
		return requestLocationPermission();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// location permission
			case 51:
				// A null or empty result array, which happens when the request is interrupted,
				// counts as a denial.
				if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					final AbstractMtripActivity act = (AbstractMtripActivity) getActivity();
					// Shows the host's prompt with Cancel and Settings labels and the app name in
					// the message; the last argument differs for each of the three permissions
					// (1445, 1446, 1447).
					act.showLoadingDialog(getString(R.string.Cancel),
							getString(R.string.Settings),
							getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__,getString(R.string.app_icone_name)),
							1445
					);
				}
				break;
			// camera permission
			case 12:
				if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					final AbstractMtripActivity act = (AbstractMtripActivity) getActivity();
					act.showLoadingDialog(getString(R.string.Cancel),
							getString(R.string.Settings),
							getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__,getString(R.string.app_icone_name)),
							1446
					);
				} else {
					GuideNavigator.getInstance();
					// Once the camera is granted, GuideNavigator starts taking a picture for this
					// fragment; the storage case below likewise starts image picking.
					GuideNavigator.takePictureFromFragment(this);
				}
				break;
			// storage permission
			case 81:
				if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					final AbstractMtripActivity act = (AbstractMtripActivity) getActivity();
					act.showLoadingDialog(getString(R.string.Cancel),
							getString(R.string.Settings),
							getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__,getString(R.string.app_icone_name)),
							1447
					);
				} else {
					GuideNavigator.getInstance();
					GuideNavigator.pickImageFromFragment(this);
				}
				break;
		}
	}

	/**
	 * Receiver and filter live as long as the fragment; registration follows onResume and onPause
	 * so broadcasts reach only a resumed dialog.
	 */
	private LocationReceiver locationReceiver = new LocationReceiver(this);
	private IntentFilter locationFilter = new IntentFilter("com.velbevik.dl3");

	/**
	 * Host for routing options: parent fragment first, then activity, else null, so callers must
	 * handle null.
	 */
	public final RoutingOptionsListener getHostFragment() {
		if (getParentFragment() instanceof RoutingOptionsListener) {
			return (RoutingOptionsListener) getParentFragment();
		} else if (getActivity() instanceof RoutingOptionsListener) {
			return (RoutingOptionsListener) getActivity();
		}
		return null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The same isLocationEnabled check guards registering here and unregistering in onPause,
		// so the two stay paired only if it answers the same at both points.
		if (isLocationEnabled()) {
			LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(locationReceiver, locationFilter);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		if (isLocationEnabled()) {
			LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(locationReceiver);
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropped after destruction; onPause has already run by then, so the receiver is no longer
		// registered.
		locationFilter = null;
		locationReceiver = null;
	}
	
	/**
	 * Called with the broadcast's mode, request code and location, which are -1, -1 or null when
	 * absent.
	 */
	public abstract void onLocationResult(final int mode, final int requestCode, final Location location);
	/**
	 * Decides whether this dialog listens for location broadcasts and may start the location
	 * service.
	 */
	public abstract boolean isLocationEnabled();

	/**
	 * Does nothing when location is disabled for this dialog; mode and testMode go straight to
	 * LocationService.
	 */
	public final void startLocationService(final int mode, final boolean testMode) {
		if (isLocationEnabled()) {
			LocationService.requestLocation((AbstractMtripActivity) getActivity(), testMode, mode);
		}
	}
}
