/*
 * Runs a fragment's restartable load: onPreLoad on the UI thread, then cancelLoadTask in the
 * background, then onDataLoaded on the UI thread with the result.
 */
package com.velbevik.view.fragment.map;

import android.os.AsyncTask;

import com.velbevik.util.AppUtils;

public final class DataLoadTask extends AsyncTask<Integer, Integer, Object[]> {
    final AbstractGoogleMapFragment fragment;

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        fragment.onPreLoad();
    }

    public DataLoadTask(final AbstractGoogleMapFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Object[] doInBackground(final Integer... params) {
        return loadData();
    }

    private Object[] loadData() {
        Object[] result = null;
        // A fragment that is already gone skips the load, and an exception is logged; both give
        // null.
        if (!fragment.isGone()) {
            try {
                result = fragment.cancelLoadTask();
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    @Override
    protected final void onPostExecute(final Object[] result) {
        // A null result or a finished fragment stops here, so onDataLoaded is never called with
        // null.
        if (fragment.isGone() || result == null) {
            return;
        }
        fragment.onDataLoaded(result);
        super.onPostExecute(result);
    }
}
