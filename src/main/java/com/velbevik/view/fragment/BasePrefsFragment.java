/*
 * Base for fragments fed by local broadcasts on the "com.velbevik.dl3" action: onResume registers
 * a LocationReceiver bound to this fragment and onPause unregisters it, so the two calls stay
 * paired.
 */
package com.velbevik.view.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Fragments that receive local "com.velbevik.dl3" broadcasts only between onResume and onPause.
 */
public abstract class BasePrefsFragment extends BaseMtripFragment {

	private IntentFilter intentFilter = new IntentFilter("com.velbevik.dl3");
	private BroadcastReceiver locationReceiver = new	LocationReceiver(this);

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(locationReceiver,
				intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(locationReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		intentFilter = null;
		locationReceiver = null;
	}

	/**
	 * Called by LocationReceiver with the intent's mode and request-code extras (-1 when absent)
	 * and its Location extra or null; a null intent gives (-1, -1, null).
	 */
	public abstract void onLocationResult(final int mode, final int requestCode, final Location mtripCoordinate);
}
