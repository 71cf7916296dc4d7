/*
 * An abstract fragment that owns a BearingSensor. It builds the sensor once the activity exists,
 * starts it on each resume, and stops and drops it on destroy. Location results are passed into
 * the sensor, and subclasses read bearing values through the two final helpers.
 */
package com.velbevik.view.fragment;

import android.location.Location;
import android.os.Bundle;

import com.velbevik.storage.BearingListener;
import com.velbevik.storage.BearingSensor;

public abstract class LocationAwareFragment extends BasePrefsFragment implements BearingListener {

    private BearingSensor locationHelper;

    @Override
    public void onResume() {
        if (locationHelper != null) {
            locationHelper.start();
        }
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A sensor left over from an earlier call is stopped before it is replaced, so that it
        // does not keep running unreferenced.
        if (locationHelper != null) {
            locationHelper.stop();
        }
        locationHelper = new BearingSensor(this, prefs.rotation, getAppContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationHelper != null) {
            locationHelper.stop();
        }
        locationHelper = null;
    }

    @Override
    public void onLocationResult(int query, int radius, Location loc) {
        if (locationHelper != null) {
            locationHelper.setLocation(loc);
        }
    }

    /**
     * Callers may only use this between onActivityCreated and onDestroy, because locationHelper is
     * null outside that span.
     */
    public final float getDistanceWithAccuracy(double lat, double lng, float accuracy) {
        return locationHelper.relativeBearingTo(lat, lng, accuracy);
    }

    public final float getDistance(double lat, double lng) {
        return locationHelper.bearingTo(lat, lng);
    }

}
