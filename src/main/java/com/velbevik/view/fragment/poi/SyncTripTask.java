/*
 * Runs a POI detail sync on a background thread for the number given at construction, using the
 * fragment's activity. Any exception is logged, and the task returns nothing.
 */
package com.velbevik.view.fragment.poi;

import android.os.AsyncTask;

import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

final class SyncTripTask extends AsyncTask<Object, Object, Object> {

    final PoiPagerFragment fragment;
    final int position;

    SyncTripTask(final PoiPagerFragment fragment, final int position) {
        super();
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        return syncTrip();
    }

    private Void syncTrip() {
        try {
            fragment.getDatabase().syncPoiDetails(position, (AbstractMtripActivity) fragment.getActivity());
        } catch (final Exception e) {
            AppUtils.logException(e, false);
        }
        return null;
    }
}
